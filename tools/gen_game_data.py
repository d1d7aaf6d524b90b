#!/usr/bin/env python3
"""Writes the placeholder data of the game package under src/main/resources/x/:
plain solid-shape PNGs, the sprite sheets (*.ajo, the format SpriteSheet reads; the font puts
FontRenderer's header in the user block), the string tables lang<code>.dat (CRLF, one label a
line), a silent bg.mid and cg.mid, and the levels: level<n>.map (the format TileMap reads) with its tile set
and level<n>.txt (the hero's start and the monsters, one a line).  Run from the repository root:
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
    # the glyphs stand 6 px above the line's foot, so a menu row's text sits in the middle of the
    # 28 px bar GameCanvas draws from 6 px above the row, and clear of the bar of the next row
    frames = [(0, 0, 8, 12, 0, -18), (8, 4, 8, 8, 0, -14), (16, 9, 4, 3, 0, -9)]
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

ANCHORS = {"foot": lambda w, h: (-w // 2, -h), "centre": lambda w, h: (-w // 2, -h // 2), "corner": lambda w, h: (0, 0)}

def figure_sheet(w, h, ticks, colours, anchor="foot"):
    """One frame per animation, a solid w x h block in the colour of its animation (one image per
    colour list in colours: the variants); ticks[i] is the length of animation i. The point the
    frame is drawn at is its foot, centre or top-left corner (anchor, or a list of one a frame)."""
    n = len(ticks)
    variants = [png(w * n, h, [(i * w, 0, w, h, cs[i % len(cs)]) for i in range(n)]) for cs in colours]
    anchors = anchor if isinstance(anchor, list) else [anchor] * n
    frames = [(i * w, 0, w, h) + ANCHORS[anchors[i]](w, h) for i in range(n)]
    return sheet(b"", variants, frames, [[(i, t)] for i, t in enumerate(ticks)])

MAP_W, MAP_H, TILE = 60, 14, 24
FLOOR = range(8, 13)
BACK = range(1, 7)

def level_map():
    """60 x 14 tiles of 24 pixels: rows 8 to 12 the floor (cell type 1), the rest wall. The wall's
    rows 1 to 6 are open onto the back layer, which holds a pillar every 8 columns."""
    b = struct.pack(">hhbbbb", MAP_W, MAP_H, TILE, TILE, 1, 1)
    for r in range(MAP_H):                                            # layer 0: tile 3 pillars
        b += b"".join(struct.pack(">h", 3 if r in range(2, 6) and c % 8 < 2 else 0) for c in range(MAP_W))
    for r in range(MAP_H):                                            # layer 1: tile 1 floor, 2 wall
        b += b"".join(struct.pack(">h", 1 if r in FLOOR else 0 if r in BACK else 2) for c in range(MAP_W))
    cells = [1 if r in FLOOR else 0 for r in range(MAP_H) for c in range(MAP_W)]
    for i in range(0, len(cells), 2):
        b += bytes([cells[i] | (cells[i + 1] << 4 if i + 1 < len(cells) else 0)])
    return b

def level_actors(n):
    """The hero's start, the monsters and a pickup of level n (the format LevelScene reads)."""
    lines = ["# level %d: the hero's start, the monsters, the items" % n, "hero 40 240"]
    types = [10, 12, 13, 9, 11]
    for i in range(min(1 + n, 6)):
        lines.append("creature %d %d %d" % (types[(n + i) % len(types)], 300 + 180 * i, 216 + 24 * (i % 3)))
    if n == 3:
        lines += ["chaser 1200 240", "creature 10 1260 216 follower", "creature 12 1260 264 follower"]
    if n == 5:
        lines.append("monster 1200 240")
    if n == 7:
        lines.append("dropper")
    lines.append("item 101 200 240 0 50 10 5")
    return ("\n".join(lines) + "\n").encode("ascii")

# Cut-scenes: their texts (lines of the string tables) and the scenes of the levels

SCENE_LABELS = {
    203: "Who goes there?", 204: "A traveller. Let me pass.", 205: "Then fight your way through!",
    206: "The road ahead is guarded.",
}
LABELS.update(SCENE_LABELS)

def level_scene(n):
    """The cut-scenes of level n, the lines LevelScene reads: "scene length tracks", then each
    "track width height parts sheet" (height 0 the camera) with its "part startFrame x y textId
    portrait side animation flipped" lines.  Level 2 opens with one: the camera looks ahead with
    a message, the hero walks up to a monster and they talk (portraits 1 the hero, 2 the monster)."""
    if n != 2:
        return b""
    lines = ["# the cut-scene at the start",
             "scene 60 3",
             "track 0 0 2 -",
             "part 0 180 176 206 -1 0 -1 0",
             "part 40 420 176 0 -1 0 -1 0",
             "track 20 40 3 hero.ajo",
             "part 0 60 240 0 -1 0 1 0",
             "part 25 300 240 204 1 0 0 0",
             "part 50 300 240 0 -1 0 0 0",
             "track 22 36 3 creatures.ajo",
             "part 0 420 240 0 -1 0 0 1",
             "part 15 420 240 203 2 1 0 1",
             "part 35 360 240 205 2 1 1 1"]
    return ("\n".join(lines) + "\n").encode("ascii")

# Items of each kind ActionSprite has, with the params it reads (LevelScene: "item type x y params...")

def level_items(n):
    """Level 4 holds one item of each kind; item 0 is the pickup level_actors puts in every level,
    the numbers after the position are the item's params:
      1  a large pickup (size 1: hidden) of 100 points, shown when the banana (2) drops
      2  a banana, params[0] the item it shows; 3 a fruit; both drop when a shot wears them out
      4  a secret block, broken by a blow; 5 a bud, opening under a blow; 6 an energy core; 7 a mark
      8  a block sliding away when the hero comes near
      9  a camera lock: the view holds (180 left of the hero, 180 right) until monsters 3 and 4
         are down; params 0-5 the monsters, 6 and 7 the widths
      10, 11 openers: open once their monsters (params 4 on) are down; in the level's result the
         hero steps in and leaves with the item params[0]
      12 a save point: params[0] the scroll width, params[1] its event (-1 none); once the
         monsters in sight are down the level turns to its result"""
    if n != 4:
        return b""
    lines = ["# items of each kind",
             "item 101 560 216 1 0 100 0", "item 42 560 204 1", "item 79 620 204 -1",
             "item 46 400 264", "item 88 440 216", "item 4 700 200", "item 67 760 200",
             "item 58 900 240", "item 87 1000 240 3 4 -1 -1 -1 -1 180 180",
             "item 34 1300 240 10 0 0 0 4", "item 35 1340 264 11 0 0 0 3 4",
             "item 1 1380 240 1440 -1"]
    return ("\n".join(lines) + "\n").encode("ascii")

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
        "cg.mid": silent_midi(),
    }
    for i in range(7):
        files["level%d.png" % (i + 1)] = png(120, 60, [(0, 0, 120, 60, 0x203040 + 0x101010 * i)])
        files["level%d.map" % (i + 1)] = level_map()
        files["level%d.txt" % (i + 1)] = level_actors(i + 1) + level_items(i + 1) + level_scene(i + 1)
    files["tileSet01_24X24.png"] = png(72, 24, [(0, 0, 24, 24, 0x556644), (24, 0, 24, 24, 0x333344), (48, 0, 24, 24, 0x555577)])
    # hero: 0 idle, 1 walk, 2 attack, 3 special, 4 jump attack, 5 hurt, 6 down
    files["hero.ajo"] = figure_sheet(20, 40, [10, 20, 30, 40, 40, 30, 100], [[0x3399FF, 0x3399FF, 0xFFFFFF, 0xFFFF66, 0x66FFFF, 0xFF6666, 0x666666]])
    # monsters: 0 idle, 1 walk, 2 struck, 3 attack, 4 guard, 5 counter, 6 flee, 7 cooldown, 8 back attack, 9 stunned; variant 1 the hit flash
    files["creatures.ajo"] = figure_sheet(22, 36, [10, 20, 30, 40, 40, 40, 40, 10, 40, 40],
                                          [[0x993399, 0x993399, 0xFF66FF, 0xCC3333, 0x666699, 0xCC3333, 0x996699, 0x663366, 0xCC3333, 0x999999],
                                           [0xFFFFFF] * 10])
    # bosses: the chaser (0 idle, 1 pursue, 2 alert, 3 pause, 4 attack, 5 dash, 6 recover, 7 down),
    # the monster (0 idle, 1 move, 2 blink out, 3 stop, 4 rest, 5 strike, 6 faint, 7 fall, 8 daze, 9 cheer,
    # 10 leave) and the dropper (0 hover, 1 move, 2 attack, 3 exit; variant 1 the hit flash)
    files["chaser.ajo"] = figure_sheet(30, 44, [10, 20, 40, 40, 50, 40, 40, 60], [[0x336633, 0x336633, 0x66CC66, 0x224422, 0xCC3333, 0xCC6633, 0x336633, 0x666666]])
    files["monster.ajo"] = figure_sheet(36, 50, [10, 30, 30, 40, 40, 40, 60, 60, 60, 60, 60], [[0x664422, 0x664422, 0x886644, 0x443311, 0x443311, 0xCC3333, 0x666666, 0x555555, 0x444444, 0x886644, 0x333333]])
    files["dropper.ajo"] = figure_sheet(40, 24, [10, 10, 40, 40], [[0x996633, 0x996633, 0xCC3333, 0x996633], [0xFFFFFF] * 4])
    # items: 0 at rest, 1 shaken or open, 2 dropping or opened
    files["items.ajo"] = figure_sheet(20, 24, [10, 30, 30], [[0xFF3366, 0xFFCC33, 0x66CC33]])
    # effects: 0 a soul flying, 1 its hit, 4 and 9 a monster going down
    files["effects.ajo"] = figure_sheet(8, 8, [10, 30, 10, 10, 60, 10, 10, 10, 10, 60], [[0xFFFF99, 0xFFFFFF, 0, 0, 0x662266]])
    files["feathers.ajo"] = figure_sheet(6, 6, [10], [[0xFFFFFF]])
    files["stamps.ajo"] = figure_sheet(10, 10, [10], [[0xFF3333]])
    # arrows: 0 the opener's arrow, 13 (30 in main mode) the hero's shot
    files["arrows.ajo"] = figure_sheet(12, 4, [10] * 31, [[0xFFFFFF]])
    files["enemylife.ajo"] = figure_sheet(20, 12, [10], [[0xFF3333]])
    # touch buttons: 0 fire, 1 '9', 2 '7', 3 '1', 4 '*'
    files["touchicons.ajo"] = figure_sheet(40, 40, [10] * 5, [[0x444444, 0x555555, 0x666666, 0x777777, 0x888888]], "centre")
    # pause menu pieces: 1 and 2 the cursor arrows, 16 the bar, 19 its width
    files["tiles.ajo"] = figure_sheet(12, 12, [10] * 20, [[0xCCAA66]], "corner")
    # cut-scene dialog: 0 the frame, 1 and up the portraits, which stand on the dialog box
    files["avatars.ajo"] = figure_sheet(60, 80, [10] * 4, [[0x333333, 0x3399FF, 0x993399, 0x999999]], ["corner"] + ["foot"] * 3)
    for code in CODES:
        files["lang%s.dat" % code] = lang(code)
    for name, data in sorted(files.items()):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)

main()
