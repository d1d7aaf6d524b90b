#!/usr/bin/env python3
"""Builds the resource packs of the z.playw game, src/main/resources/resource.1 (then .2 ... when
one is full), from the data described in this file. All art is blank placeholder data: plain
solid boxes. The output is the same on every run.

    python3 tools/genres.py

Formats (big-endian), as read by z.playw.j2me:
  pack   PWScreenToolbox: index of (UTF name, u16 offset, u16 length), "*EOF*", then the data
  .aej   PWPifLifeAnimations PIF, short format, with a collision block (chunk A rects)
  font   PWPiFont: 5 header bytes, char table, then a PIF without animations
  text   UTF-8, one text a line; the line number is the text id (MainCanvas.getText)

To add data, write a function that returns (name, bytes) pairs and add it to RESOURCES.
"""
import os
import struct

OUT_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
PACK_BASE = "resource"
PACK_LIMIT = 65535      # offsets and lengths are u16
PACK_MAX_ENTRIES = 199  # PWScreenToolbox keeps 200 slots, one of them for the last pack's "*EOF*"


def s8(v):
    return struct.pack(">b", v)


def u8(v):
    return struct.pack(">B", v)


def s16(v):
    return struct.pack(">h", v)


def s32(v):
    return struct.pack(">i", v)


class Pif:
    """A PIF .aej: solid sprites, frames of sprites (with collision rects), animations of frames.
    Colours are ARGB4444 (0xF00F is opaque blue)."""

    def __init__(self):
        self.colors = []
        self.sprites = []       # (w, h, colour index)
        self.frames = []        # ([(sprite, dx, dy)], [(x, y, w, h, val)])
        self.anims = []         # [(frame, duration in ticks of 10 ms)]

    def sprite(self, w, h, color):
        if color not in self.colors:
            self.colors.append(color)
        key = (w, h, self.colors.index(color))
        if key not in self.sprites:
            self.sprites.append(key)
        return self.sprites.index(key)

    def frame(self, entries, rects=()):
        key = (tuple(entries), tuple(rects))
        if key not in self.frames:
            self.frames.append(key)
        return self.frames.index(key)

    def box(self, w, h, color, dx=0, dy=0, rects=()):
        """A frame of one solid box drawn at (dx, dy) from the actor position."""
        return self.frame([(self.sprite(w, h, color), dx, dy)], rects)

    def anim(self, frames):
        self.anims.append(list(frames))
        return len(self.anims) - 1

    def build(self, collisions=True):
        assert len(self.sprites) <= 127 and len(self.frames) <= 127
        index_bits = max(1, (len(self.colors) - 1).bit_length())
        run_bits = 8 - index_bits
        out = bytearray(s8(0) + s16(len(self.sprites)))
        for w, h, _ in self.sprites:
            out += u8(w) + u8(h)
        out += s8(1) + u8(len(self.colors)) + u8(run_bits)
        for c in self.colors:
            out += struct.pack(">H", c)
        pixels, starts = bytearray(), []
        for w, h, ci in self.sprites:
            starts.append(len(pixels))
            left = w * h
            while left > 0:
                run = min(left, 1 << run_bits)
                pixels.append(((run - 1) << index_bits) | ci)
                left -= run
        out += s32(len(pixels)) + b"".join(s32(s) for s in starts) + pixels
        out += s16(len(self.frames))
        total = 0
        for entries, _ in self.frames:
            total += len(entries)
            out += s16(total)
        for entries, _ in self.frames:
            for spr, dx, dy in entries:
                out += s8(spr) + s8(dx) + s8(dy)
        out += s16(len(self.anims))
        total = 0
        for a in self.anims:
            total += len(a)
            out += s16(total)
        for a in self.anims:
            for f, d in a:
                out += u8(f) + u8(d) + u8(0)
        if collisions:
            out += s16(len(self.frames))
            for _, rects in self.frames:
                out += s8(len(rects))
                for x, y, w, h, val in rects:
                    out += s16(x) + s16(y) + s16(w) + s16(h) + s8(val)
                out += s8(0)
        return bytes(out)


# --- font ----------------------------------------------------------------------------------------

FONT_CHARS = ("".join(chr(c) for c in range(33, 127))
              + "\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf"
              + "\u00d1\u00d2\u00d3\u00d4\u00d6\u00d9\u00da\u00db\u00dc\u00df"
              + "\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef"
              + "\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf")
FONT_HEIGHT = 14


def font():
    """Every glyph is the same solid box standing on the baseline."""
    pif = Pif()
    glyph = pif.box(9, FONT_HEIGHT, 0xFFFF, 0, -FONT_HEIGHT)
    out = bytearray(s8(0) + s8(FONT_HEIGHT) + s8(4) + s8(2) + s8(7))
    out += s32(len(FONT_CHARS))
    for ch in FONT_CHARS:
        out += struct.pack(">H", ord(ch)) + s16(glyph)
    return [("font.fnt", bytes(out + pif.build(collisions=False)))]


# --- texts ---------------------------------------------------------------------------------------

# Text ids of MainCanvas: the menu options (OPTION_*) and TEXT_*
TEXTS = {
    0: ("NEW GAME", "NOUVELLE PARTIE", "NEUES SPIEL", "NUOVA PARTITA", "NUEVA PARTIDA"),
    1: ("CONTINUE", "CONTINUER", "FORTSETZEN", "CONTINUA", "CONTINUAR"),
    2: ("SELECT", "CHOISIR", "W\u00c4HLEN", "SCEGLI", "ELEGIR"),
    3: ("LOADING", "CHARGEMENT", "LADEN", "CARICAMENTO", "CARGANDO"),
    4: ("LEVEL COMPLETE", "NIVEAU TERMIN\u00c9", "LEVEL GESCHAFFT", "LIVELLO COMPLETATO", "NIVEL COMPLETADO"),
    5: ("ENEMIES", "ENNEMIS", "GEGNER", "NEMICI", "ENEMIGOS"),
    6: ("DEATHS", "MORTS", "TODE", "MORTI", "MUERTES"),
    7: ("BEST COMBO", "MEILLEUR COMBO", "BESTE KOMBO", "COMBO MIGLIORE", "MEJOR COMBO"),
    8: ("TIME", "TEMPS", "ZEIT", "TEMPO", "TIEMPO"),
    9: ("NEXT", "SUIVANT", "WEITER", "AVANTI", "SIGUIENTE"),
    # pause screen and death choice
    10: ("RESUME", "REPRENDRE", "WEITERSPIELEN", "RIPRENDI", "REANUDAR"),
    11: ("MAIN MENU", "MENU PRINCIPAL", "HAUPTMEN\u00dc", "MENU PRINCIPALE", "MEN\u00da PRINCIPAL"),
    12: ("GAME OVER", "PARTIE TERMIN\u00c9E", "SPIELENDE", "FINE PARTITA", "FIN DEL JUEGO"),
    13: ("PAUSE", "PAUSE", "PAUSE", "PAUSA", "PAUSA"),
    14: ("MORE GAMES", "PLUS DE JEUX", "MEHR SPIELE", "ALTRI GIOCHI", "M\u00c1S JUEGOS"),
    15: ("EXIT", "QUITTER", "BEENDEN", "ESCI", "SALIR"),
}
LANGUAGES = ("en", "fr", "de", "it", "es")   # Mid.PW_LANG_TEXTFILE_NAME_EXT


def texts():
    result = []
    for li, lang in enumerate(LANGUAGES):
        lines = [""] * (max(TEXTS) + 1)
        for tid, words in TEXTS.items():
            lines[tid] = words[li]
        result.append(("text." + lang, "\n".join(lines).encode("utf-8")))
    return result


# --- menu.aej: one animation per id of menu.java -------------------------------------------------

BORDER, TILE, LIGHT, BUTTON, WHITE = 0xFC81, 0xF235, 0xF47B, 0xF358, 0xFFFF
RED, GREEN, YELLOW, GREY = 0xFE22, 0xF2C2, 0xFFE2, 0xF888

# (first id, last id, w, h, colour)
MENU_BOXES = [
    (0, 7, 16, 16, BORDER),      # frame corners and edges
    (8, 8, 16, 16, TILE),        # empty_tile
    (9, 12, 12, 12, YELLOW),     # arrows
    (13, 13, 200, 2, BORDER),    # decorate
    (14, 15, 90, 36, BUTTON),    # soft key backgrounds
    (16, 23, 16, 16, GREY),      # stat icons
    (24, 24, 240, 32, LIGHT),    # highlight
    (25, 25, 32, 32, GREY),      # weapon
    (26, 29, 16, 16, YELLOW),    # weapon_lv0..3
    (30, 39, 10, 14, WHITE),     # digits
    (40, 49, 10, 14, RED),
    (50, 59, 10, 14, GREEN),
    (60, 60, 10, 14, WHITE),     # plus_sign
    (61, 64, 32, 32, LIGHT),     # magic icons
    (65, 65, 16, 16, GREY),      # lock
    (66, 70, 64, 16, WHITE),     # magic texts
    (71, 71, 24, 24, YELLOW),    # level_icon
    (72, 72, 10, 14, WHITE),     # backlash
    (73, 75, 8, 16, BORDER),     # progress bar left, middle, right
    (76, 76, 8, 12, GREEN),      # progress bar fill
    (77, 77, 48, 48, YELLOW),    # player_cur_selector_big
    (78, 78, 32, 32, YELLOW),    # player_cur_selector_small
    (79, 79, 64, 16, WHITE),     # weapon_text
    (80, 80, 48, 48, YELLOW),    # grades S, A, B, C
    (81, 81, 48, 48, GREEN),
    (82, 82, 48, 48, LIGHT),
    (83, 83, 48, 48, GREY),
    (84, 86, 8, 4, BORDER),      # horizon line head, middle, end
    (87, 87, 48, 48, BORDER),    # select_box
    (88, 88, 16, 16, GREY),      # select_lock
    (89, 89, 32, 32, LIGHT),     # head
    (90, 91, 12, 12, YELLOW),    # scroll arrows
    (92, 92, 24, 12, RED),       # new_icon
    (93, 93, 10, 14, WHITE),     # minus_sign
]


def menu():
    pif = Pif()
    boxes = {}
    for first, last, w, h, color in MENU_BOXES:
        for i in range(first, last + 1):
            boxes[i] = pif.box(w, h, color)
    for i in range(94):
        pif.anim([(boxes[i], 10)])
    return [("menu.aej", pif.build())]


# --- level art: actors stand on (x, y) = bottom centre; rect val 0 is the body -------------------

def actor(n_anims, w, h, color, special=None):
    """n_anims animations of one box with its body rect; special maps an animation id to the
    frames [(extra rects, duration)] it has instead."""
    pif = Pif()
    body = (-(w // 2), -h, w, h, 0)
    plain = pif.box(w, h, color, -(w // 2), -h, [body])
    for a in range(n_anims):
        if special and a in special:
            pif.anim([(pif.box(w, h, color, -(w // 2), -h, [body] + rects), d) for rects, d in special[a]])
        else:
            pif.anim([(plain, 10)])
    return pif.build()


def invisible(n_anims):
    """1x1 sprites are never drawn."""
    pif = Pif()
    f = pif.box(1, 1, 0x0000, 0, 0, [(-1, -1, 2, 2, 0)])
    for _ in range(n_anims):
        pif.anim([(f, 10)])
    return pif.build()


HERO, ENEMY1, ENEMY2, ENEMY4, BOSS, SHOT, FIRE, FX = 0xF3C3, 0xFC33, 0xF93C, 0xF833, 0xFA22, 0xFFF4, 0xFF82, 0xFFA4

# heroBody: animation 3 (waiting) shows the muzzle rect (val 1) on every other frame, so a volley
# leaves each time it shows; attacks 4-7 carry the sword rect (val 3)
MUZZLE = [(20, -40, 8, 8, 1)]
SWORD = [(10, -60, 30, 60, 3)]
HERO_SPECIAL = {3: [(MUZZLE, 20), ([], 20)]}
HERO_SPECIAL.update({a: [(SWORD, 20)] for a in (4, 5, 6, 7)})


def player_ui():
    """PlayerUI.aej: the HUD band (36 px). Animation 32 is the slot tile holding the life (val 0)
    and mana (val 1) bar rects; 3 and 4 hold the boss bar rect (val 3); 1 and 2 are a hit enemy's
    gauge (alive, dead), 1 with its fill rect (val 2)."""
    pif = Pif()
    sizes = {0: (40, 36), 31: (40, 36), 8: (10, 14), 28: (10, 14), 18: (6, 10), 7: (8, 10), 33: (4, 30),
             3: (8, 2), 4: (8, 2), 5: (8, 2), 1: (64, 10), 2: (64, 10)}   # the boss bar frame leaves its fill (rect val 3) in sight
    for a in range(34):
        w, h = sizes.get(a, (8, 8))
        rects = []
        if a == 32:
            w, h, rects = 8, 30, [(0, 8, 8, 8, 0), (0, 20, 8, 6, 1)]
        if a in (3, 4):
            rects = [(0, 0, 8, 8, 3)]
        if a == 1:
            rects = [(2, 2, 60, 6, 2)]
        pif.anim([(pif.box(w, h, 0xF553 if a != 32 else 0xF222, 0, 0, rects), 10)])
    return pif.build()


def png(w, h, rows):
    """A truecolour PNG; rows(y) gives the row's RGB bytes."""
    import zlib

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    raw = b"".join(b"\0" + rows(y) for y in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def level_art():
    """What GameEngine.loadLevel loads (every level loads the same names)."""
    stripes = b"".join((b"\x20\x40\x30" if (x // 60) % 2 else b"\x28\x50\x3c") for x in range(360))
    return [
        ("heroBody.aej", actor(18, 40, 60, HERO, HERO_SPECIAL)),
        ("heroWeapon0.aej", invisible(18)),
        ("hero1.aej", invisible(18)),
        ("bullet.aej", actor(11, 12, 6, SHOT)),
        ("fire02.aej", actor(1, 8, 8, FIRE)),
        ("fire03.aej", actor(1, 8, 8, FIRE)),
        ("dandan.aej", actor(1, 8, 8, FIRE)),
        ("TS.aej", actor(2, 12, 12, FX)),
        ("blood.aej", actor(2, 12, 12, ENEMY1)),
        ("boom00.aej", actor(1, 24, 24, FX)),
        ("boom01.aej", actor(1, 24, 24, FX)),
        ("boom02.aej", actor(1, 32, 32, FX)),
        ("mofa.aej", actor(5, 80, 80, FIRE)),
        ("BONUS.aej", actor(1, 16, 16, SHOT)),
        ("PlayerUI.aej", player_ui()),
        ("map00.png", png(360, 444, lambda y: stripes)),
    ]


# --- enemies: their art, the level scripts lv0.dat .. lv7.dat (GameCommands) and the enemy -------
# --- attribute table (Enemy, EnemyBase)                                                     -------

def enemy_rects(w, h):
    """Animations of an enemy of w x h (enemy01's ids): it walks (1, 2) and throws (4) with a fire
    rect (val 1) in front, hits (3) with an attack rect (val 3) reaching 30 px in front, and its
    hurt (5, 6) and death (7) last 300 ms."""
    fire = [(-(w // 2) - 8, -(h // 2) - 4, 8, 8, 1)]
    hit = [(-(w // 2) - 30, -h, 30, h, 3)]
    return {1: [(fire, 20), ([], 20)], 2: [(fire, 20), ([], 20)], 3: [([], 10), (hit, 20)],
            4: [([], 10), (fire, 10), ([], 10)], 5: [([], 30)], 6: [([], 30)], 7: [([], 30)]}


# boss6: cycleFire (6) shoots its swords from the middle, cycleAtt (15) strikes all around,
# disappare (0) lasts while it explodes
BOSS_SPECIAL = {6: [([], 10), ([(-4, -49, 8, 8, 1)], 10), ([], 20)],
                15: [([], 10), ([(-60, -100, 120, 110, 3)], 20)], 0: [([], 50)]}
# boss_fire: bomb (0) lasts 300 ms
FIRE_SPECIAL = {0: [([], 30)]}


def enemy_art():
    return [
        ("enemy01.aej", actor(16, 40, 50, ENEMY1, enemy_rects(40, 50))),
        ("enemy02.aej", actor(16, 40, 50, ENEMY2, enemy_rects(40, 50))),
        ("enemy04.aej", actor(16, 40, 40, ENEMY4, enemy_rects(40, 40))),
        ("enemy04_1.aej", actor(16, 40, 40, ENEMY4, enemy_rects(40, 40))),
        ("boss6.aej", actor(16, 60, 90, BOSS, BOSS_SPECIAL)),
        ("boss_fire.aej", actor(16, 24, 24, FIRE, FIRE_SPECIAL)),
    ]


ADD_ENEMY, WAIT_ALL_KILLED, SCROLL, FINISH = 0, 1, 2, 5
# script enemy types whose art every level loads (GameCommands.processAddEnemyCommand)
SWORD, SWORD_ATT_1, SWORD_ATT_2, SWORD_RUN_1, SWORD_RUN_2, SWORD_FAR, SWORD_NO_FIRST_FAR = 0, 35, 36, 37, 38, 39, 40
MAGICIAN, HIT_RUN, MAGICIAN_ATT_1, MAGICIAN_ATT_2, MAGICIAN_RUN_1, MAGICIAN_RUN_2 = 1, 7, 31, 32, 33, 34
CROW, CORBIE, DEMON, CORBIE_RUN_1, DEMON2, DEMON3, DEMON4 = 3, 13, 14, 41, 44, 45, 52
CROW_LEFT, CROW_LEFT_RUN_1 = 19, 57     # enemy04_1.aej: loaded from level 1 on
FIRE_ENEMY, BOSS_SWORD = 15, 24


def row(time, cmd, enemy_id=-1, enemy_type=0, level=0, speed=0, src=(0, 0), des=(0, 0),
        must_die=(-1, -1, -1, -1, -1), drop=0):
    return [time, cmd, enemy_id, enemy_type, level, speed, src[0], src[1], des[0], des[1]] + list(must_die) + [drop]


def enemy(time, enemy_id, enemy_type, des_y, drop=0, speed=2, des_x=75, src_x=110):
    """Comes in from the right edge, or from the left for CROW_LEFT* (positions in percent of
    the play area)."""
    if enemy_type in (CROW_LEFT, CROW_LEFT_RUN_1):
        src_x, des_x = -10, 100 - des_x
    return row(time, ADD_ENEMY, enemy_id, enemy_type, 1, speed, (src_x, des_y), (des_x, des_y), drop=drop)


def waves(groups, lead=()):
    """Each group of enemy types (after the lead rows) comes in once every enemy before it is
    dead; the level ends when all are."""
    rows = [row(0, SCROLL, des=(2, 0))]
    if lead:
        rows += list(lead) + [row(0, WAIT_ALL_KILLED)]
    ids = len(lead) + 1
    for group in groups:
        for i, t in enumerate(group):
            rows.append(enemy(0, ids, t, 20 + (i * 25) % 60, drop=1 if i == 0 else 0,
                              speed=4 if t == BOSS_SWORD else 2, des_x=60 if t == BOSS_SWORD else 75 + 5 * (i % 3)))
            ids += 1
        rows.append(row(0, WAIT_ALL_KILLED))
    return rows + [row(0, FINISH)]


SCRIPTS = [
    # 0 and 5 end after 5 s on their own; 5 leaves the player alone (its life goes on into 6)
    [row(0, SCROLL, des=(2, 0)), enemy(1, 1, SWORD_ATT_1, 70, drop=1), enemy(2, 2, MAGICIAN_ATT_1, 40),
     enemy(3, 3, DEMON4, 20), row(5, FINISH)],
    # 1 starts on one swordsman coming in fast, above the player, with a bonus
    waves([(SWORD_ATT_1, SWORD_ATT_2, SWORD_RUN_1), (SWORD_RUN_2, SWORD_FAR, SWORD_NO_FIRST_FAR)],
          lead=[enemy(0, 1, SWORD, 40, drop=1, speed=6)]),
    waves([(MAGICIAN, HIT_RUN, MAGICIAN_ATT_1), (MAGICIAN_ATT_2, MAGICIAN_RUN_1, MAGICIAN_RUN_2)]),
    waves([(CROW, CORBIE, DEMON), (CORBIE_RUN_1, DEMON2, DEMON3), (DEMON4, CROW_LEFT, CROW_LEFT_RUN_1)]),
    # 4 starts on the sword boss
    waves([(BOSS_SWORD,), (SWORD, MAGICIAN, CROW)]),
    [row(0, SCROLL, des=(2, 0)), enemy(1, 1, FIRE_ENEMY, 10, des_x=85), row(5, FINISH)],
    waves([(SWORD, MAGICIAN, FIRE_ENEMY), (CORBIE, DEMON2), (BOSS_SWORD,)]),
    waves([(SWORD_RUN_1, MAGICIAN_RUN_2, CROW_LEFT), (DEMON3, HIT_RUN, FIRE_ENEMY), (BOSS_SWORD, CORBIE)]),
]


def script(level):
    rows = SCRIPTS[level]
    return s16(len(rows)) + b"".join(s16(v) for r in rows for v in r)


ENEMY_ATTRIBUTE_FILE = "enemyattr.dat"   # MainCanvas.RES_ENEMY_ATTRIBUTES

# script type: soul, melee damage (all four hits), ranged damage (all four), life; the player's
# defence takes 12 from melee and 6 from ranged damage. A boss's life is a multiple of 3
# (GameEngine.drawBossUI draws it in three lines).
ENEMY_ATTRIBUTES = {
    SWORD: (2, 16, 8, 120), SWORD_ATT_1: (2, 16, 8, 30), SWORD_ATT_2: (2, 16, 8, 30), SWORD_RUN_1: (2, 16, 8, 30),
    SWORD_RUN_2: (2, 16, 8, 30), SWORD_FAR: (2, 16, 8, 30), SWORD_NO_FIRST_FAR: (2, 16, 8, 30),
    MAGICIAN: (2, 14, 10, 24), HIT_RUN: (2, 14, 10, 24), MAGICIAN_ATT_1: (2, 14, 10, 30), MAGICIAN_ATT_2: (2, 14, 10, 24),
    MAGICIAN_RUN_1: (2, 14, 10, 24), MAGICIAN_RUN_2: (2, 14, 10, 24),
    CROW: (1, 14, 8, 18), CORBIE: (1, 16, 8, 18), DEMON: (1, 16, 8, 18), CORBIE_RUN_1: (1, 14, 8, 18),
    DEMON2: (1, 14, 8, 18), DEMON3: (1, 16, 8, 18), DEMON4: (1, 14, 8, 30), CROW_LEFT: (1, 16, 8, 18),
    CROW_LEFT_RUN_1: (1, 14, 8, 30),
    FIRE_ENEMY: (0, 14, 8, 12),
    BOSS_SWORD: (10, 24, 10, 408),
}


def enemy_attributes():
    """EnemyBase.loadEnemyAttribute: type, level, soul, HP drop, MP drop, melee damage 1-4, ranged
    damage 1-4, speed2, life."""
    rows = [[t, 1, soul, 0, 0] + [melee] * 4 + [far] * 4 + [2, life]
            for t, (soul, melee, far, life) in sorted(ENEMY_ATTRIBUTES.items())]
    return s16(len(rows)) + b"".join(s16(v) for r in rows for v in r)


def levels():
    return [("lv%d.dat" % lv, script(lv)) for lv in range(8)] + [(ENEMY_ATTRIBUTE_FILE, enemy_attributes())]


# --- packs ---------------------------------------------------------------------------------------

RESOURCES = [font, texts, menu, level_art, enemy_art, levels]


def index_length(entries):
    """Bytes of a pack's index: each name with its offset and length, then "*EOF*"."""
    return sum(2 + len(n.encode()) + 4 for n, _ in entries) + 7


def packs(entries):
    """Splits the entries over packs so that every offset and length fits in a u16."""
    result, current = [], []
    for name, data in entries:
        trial = current + [(name, data)]
        if current and index_length(trial) + sum(len(d) for _, d in trial) - len(data) > PACK_LIMIT:
            result.append(current)
            current = [(name, data)]
        else:
            current = trial
    if current:
        result.append(current)
    return result


def pack(entries):
    out, offset = bytearray(), index_length(entries)
    for name, data in entries:
        assert offset <= PACK_LIMIT and len(data) <= PACK_LIMIT, name
        out += struct.pack(">H", len(name.encode())) + name.encode() + struct.pack(">HH", offset, len(data))
        offset += len(data)
    out += struct.pack(">H", 5) + b"*EOF*"
    for _, data in entries:
        out += data
    return bytes(out)


def main():
    entries = [e for make in RESOURCES for e in make()]
    names = [n for n, _ in entries]
    assert len(names) == len(set(names)) and len(names) <= PACK_MAX_ENTRIES
    split = packs(entries)
    for i, p in enumerate(split, 1):
        with open(os.path.join(OUT_DIR, "%s.%d" % (PACK_BASE, i)), "wb") as f:
            f.write(pack(p))
    # drop packs left over from a bigger earlier run; PWScreenToolbox reads up to the first gap
    i = len(split) + 1
    while os.path.exists(os.path.join(OUT_DIR, "%s.%d" % (PACK_BASE, i))):
        os.remove(os.path.join(OUT_DIR, "%s.%d" % (PACK_BASE, i)))
        i += 1


if __name__ == "__main__":
    main()
