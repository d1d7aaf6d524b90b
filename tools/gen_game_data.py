#!/usr/bin/env python3
"""Writes the placeholder data of the game package under src/main/resources/x/:
plain solid-shape PNGs, the sprite sheets fontm.ajo and ingamemenu.ajo (the format SpriteSheet
reads; the font puts FontRenderer's header in the user block), the string tables lang<code>.dat
(CRLF, one label a line) and a silent bg.mid.  Run from the repository root:
    python3 tools/gen_game_data.py
"""
import os, struct, zlib

OUT = os.path.join("src", "main", "resources", "x")

def png(w, h, shapes, bg=None):
    """shapes: (x, y, w, h, rgb) rectangles painted in order over bg (None: transparent)."""
    px = [[bg for _ in range(w)] for _ in range(h)]
    for sx, sy, sw, sh, c in shapes:
        for y in range(max(sy, 0), min(sy + sh, h)):
            for x in range(max(sx, 0), min(sx + sw, w)):
                px[y][x] = c
    raw = b""
    for row in px:
        raw += b"\0" + b"".join(
            bytes(((c >> 16) & 255, (c >> 8) & 255, c & 255, 255)) if c is not None else b"\0\0\0\0"
            for c in row)
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

def sheet(user, variants, frames, anims):
    """frames: (sx, sy, w, h, dx, dy); anims: lists of (frame, ticks)."""
    b = struct.pack(">i", len(user)) + user + struct.pack(">b", len(variants))
    for v in variants:
        b += struct.pack(">i", len(v)) + v
    b += struct.pack(">h", len(frames))
    for f in frames:
        b += struct.pack(">6h", *f)
    b += struct.pack(">h", len(anims))
    for a in anims:
        b += struct.pack(">h", len(a))
        for fr, ticks in a:
            b += struct.pack(">2h", fr, ticks)
    return b

# Labels by line, named after their use; the other lines are "Text <n>"
LABELS = {
    0: "Game title", 1: "Play", 2: "Options", 3: "Language", 4: "Sound?", 5: "Help",
    9: "High scores", 10: "Pause", 15: "More games", 16: "About", 17: "Exit", 18: "New game",
    19: "Continue", 20: "Start a new game? The progress is lost.", 21: "Yes", 22: "No",
    24: "Help page 2", 28: "Next", 30: "Skip", 31: "No", 32: "Back", 33: "Delete",
    36: "Really quit?", 37: "Level 1", 38: "Level 2", 51: "Level 3", 52: "Level 4",
    103: "Level 5", 104: "Level 6", 105: "Level 7", 117: "Select", 118: "Life up",
    119: "Score up", 120: "Life and score up", 121: "Ammo up", 123: "Loading",
    142: "Help page 1", 143: "Help text 1:^the keys and how to play.", 144: "Help page 2",
    148: "^Credits text", 149: "Resume", 150: "Sound", 151: "Help", 153: "Quit to menu",
    169: "OK", 174: "Rotate the device", 175: "Quit to the main menu? The progress is saved.",
    176: "More games at $MGINFOURL", 177: "Open the browser? The game ends.",
    178: "Buy the full version?", 179: "Open the browser?", 182: "Press any key",
    190: "Help text 2:^more about the game.", 202: "Continue",
}
WORDS = {  # the main labels per language
    "fr": {"Play": "Jouer", "Options": "Options", "Language": "Langue", "Sound?": "Son ?",
           "Sound": "Son", "Help": "Aide", "About": "\u00c0 propos", "Exit": "Quitter", "Yes": "Oui",
           "No": "Non", "Back": "Retour", "Select": "Choisir", "Press any key": "Appuyez sur une touche"},
    "de": {"Play": "Spielen", "Options": "Optionen", "Language": "Sprache", "Sound?": "Ton?",
           "Sound": "Ton", "Help": "Hilfe", "About": "\u00dcber", "Exit": "Beenden", "Yes": "Ja",
           "No": "Nein", "Back": "Zur\u00fcck", "Select": "W\u00e4hlen", "Press any key": "Taste dr\u00fccken"},
    "it": {"Play": "Gioca", "Options": "Opzioni", "Language": "Lingua", "Sound?": "Suono?",
           "Sound": "Suono", "Help": "Aiuto", "About": "Info", "Exit": "Esci", "Yes": "S\u00ec",
           "No": "No", "Back": "Indietro", "Select": "Scegli", "Press any key": "Premi un tasto"},
    "es": {"Play": "Jugar", "Options": "Opciones", "Language": "Idioma", "Sound?": "\u00bfSonido?",
           "Sound": "Sonido", "Help": "Ayuda", "About": "Acerca de", "Exit": "Salir", "Yes": "S\u00ed",
           "No": "No", "Back": "Atr\u00e1s", "Select": "Elegir", "Press any key": "Pulsa una tecla"},
}
CODES = ["en", "fr", "de", "it", "es"]
LINES = 210

def lang(code):
    words = WORDS.get(code, {})
    return "".join(words.get(LABELS.get(i, "Text %d" % i), LABELS.get(i, "Text %d" % i)) + "\r\n"
                   for i in range(LINES)).encode("utf-8")

def font():
    chars = set(chr(c) for c in range(33, 127)) | set("\u00d1\u00f1")
    for code in CODES:
        chars |= set(lang(code).decode("utf-8")) - set("\r\n ")
    chars = sorted(chars)
    # frames: 0 tall (capitals, digits), 1 short (small letters), 2 dot (the rest)
    def frame(c):
        return 0 if c.isupper() or c.isdigit() else 1 if c.isalpha() else 2
    user = struct.pack(">bbbbh", 20 + 2, 4 + 2, 0, 5, len(chars))
    for c in chars:
        user += struct.pack(">Hh", ord(c), frame(c))
    shapes = lambda col: [(0, 0, 7, 12, col), (8, 4, 7, 8, col), (16, 9, 3, 3, col)]
    variants = [png(20, 12, shapes(0xDDDDDD)), png(20, 12, shapes(0xFFCC33))]
    frames = [(0, 0, 8, 12, 0, -12), (8, 4, 8, 8, 0, -8), (16, 9, 4, 3, 0, -3)]
    return sheet(user, variants, frames, [[(i, 10)] for i in range(3)])

def menu_sheet():
    # 45 one-frame animations, animation i showing frame i: 5/7 and 6 the ends and 9 the middle of
    # a bar, 15/23/25/24 the corners of a dialog, 26-29 the corners of a level picture, 31 and 44 a lock
    frames = []
    for i in range(45):
        if i in (5, 6, 7):
            frames.append((0, 0, 12, 20, 0, 0))
        elif i == 9:
            frames.append((12, 0, 10, 20, 0, 0))
        elif i in (31, 44):
            frames.append((22, 0, 16, 20, 0, 0))
        else:
            dx = -8 if i in (23, 24, 27, 28) else 0
            dy = -8 if i in (24, 25, 28, 29) else 0
            frames.append((38, 0, 8, 8, dx, dy))
    image = png(46, 20, [(0, 0, 12, 20, 0x884422), (12, 0, 10, 20, 0xAA6633),
                         (22, 0, 16, 20, 0x666666), (38, 0, 8, 8, 0xCCAA66)])
    return sheet(b"", [image], frames, [[(i, 10)] for i in range(45)])

def silent_midi():
    track = (b"\x00\xff\x51\x03\x07\xa1\x20"      # tempo
             + b"\x00\xc0\x00"                     # program
             + b"\x00\x90\x3c\x00"                 # note on, velocity 0
             + b"\x83\x60\x80\x3c\x00"             # note off after 480 ticks
             + b"\x00\xff\x2f\x00")                # end of track
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 480)
            + b"MTrk" + struct.pack(">I", len(track)) + track)

def main():
    os.makedirs(OUT, exist_ok=True)
    files = {
        "zed.png": png(120, 60, [(0, 0, 120, 60, 0x3366CC)]),
        "splash.png": png(360, 320, [(40, 60, 280, 120, 0x444466)], 0x222233),
        "mm_logo_1.png": png(200, 40, [(0, 0, 200, 40, 0x993333)]),
        "mm_logo_2.png": png(160, 24, [(0, 0, 160, 24, 0x663333)]),
        "m_bg.png": png(40, 40, [(0, 0, 40, 40, 0x1A1A24)]),
        "menubar.png": png(240, 28, [(0, 0, 240, 28, 0x335533)]),
        "down.png": png(360, 16, [(0, 0, 360, 16, 0x333333)]),
        "fontm.ajo": font(),
        "ingamemenu.ajo": menu_sheet(),
        "bg.mid": silent_midi(),
    }
    for i in range(7):
        files["level%d.png" % (i + 1)] = png(120, 60, [(0, 0, 120, 60, 0x203040 + 0x101010 * i)])
    for code in CODES:
        files["lang%s.dat" % code] = lang(code)
    for name, data in sorted(files.items()):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)

main()
