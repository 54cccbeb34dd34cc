#!/usr/bin/env python3
"""Packs the game data into src/main/assets (run: python3 data/pack.py).

Sources beside this file: scripts.txt, tables.txt, map1.txt, sy.txt. The placeholder art (solid
shapes, a 3x5 pixel font for the few words) is drawn here. The formats follow the readers:
ResourceArchive (.z1), SpriteTable (.xls), MapLoader/Body (.a), WorldMap (.m),
CompressedConfig (ppm.o), ConfigLoader (sy.sy).
"""
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'assets')


# ---- binary helpers (big-endian, as DataInputStream reads) ----
def utf(s):
    b = s.encode('utf-8').replace(b'\0', b'\xc0\x80')
    assert all(ord(c) < 0x10000 for c in s) and len(b) < 65536
    return struct.pack('>H', len(b)) + b

def i8(v): return struct.pack('>b', v)
def i16(v): return struct.pack('>h', v)
def i32(v): return struct.pack('>i', v)

def z1(entries):
    """Archive: u32 ten times the payload length, then count and (UTF key, i32 len, bytes)."""
    body = i32(len(entries)) + b''.join(utf(k) + i32(len(v)) + v for k, v in entries.items())
    return struct.pack('>I', 10 * len(body)) + body


# ---- images ----
class Img:
    def __init__(self, w, h, c=(0, 0, 0, 0)):
        self.w, self.h, self.px = w, h, bytearray(bytes(c) * (w * h))

    def put(self, x, y, c):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.px[(y * self.w + x) * 4:(y * self.w + x) * 4 + 4] = bytes(c)

    def rect(self, x, y, w, h, c):
        for yy in range(y, y + h):
            for xx in range(x, x + w):
                self.put(xx, yy, c)

    def box(self, x, y, w, h, c, t=1):
        self.rect(x, y, w, t, c); self.rect(x, y + h - t, w, t, c)
        self.rect(x, y, t, h, c); self.rect(x + w - t, y, t, h, c)

    def oval(self, x, y, w, h, c, ring=0):
        for yy in range(h):
            for xx in range(w):
                d = ((xx + .5 - w / 2) / (w / 2)) ** 2 + ((yy + .5 - h / 2) / (h / 2)) ** 2
                if d <= 1 and (not ring or d >= (1 - ring / min(w, h) * 2) ** 2):
                    self.put(x + xx, y + yy, c)

    def diamond(self, x, y, n, c):
        for j in range(n):
            d = min(j, n - 1 - j)
            self.rect(x + n // 2 - d, y + j, 2 * d + 1, 1, c)

    def text(self, x, y, s, c, k=1):
        for ch in s:
            rows = FONT[ch]
            for j in range(5):
                for i in range(3):
                    if rows[j * 3 + i] == '#':
                        self.rect(x + i * k, y + j * k, k, k, c)
            x += 4 * k

    def png(self):
        raw = b''.join(b'\0' + bytes(self.px[y * self.w * 4:(y + 1) * self.w * 4]) for y in range(self.h))
        def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

# 3x5 glyphs, rows top to bottom
FONT = {c: g.replace(' ', '') for c, g in {
    '0': '### #.# #.# #.# ###', '1': '.#. ##. .#. .#. ###', '2': '### ..# ### #.. ###',
    '3': '### ..# ### ..# ###', '4': '#.# #.# ### ..# ..#', '5': '### #.. ### ..# ###',
    '6': '### #.. ### #.# ###', '7': '### ..# ..# ..# ..#', '8': '### #.# ### #.# ###',
    '9': '### #.# ### ..# ###', ':': '... .#. ... .#. ...', ' ': '... ... ... ... ...',
    'A': '.#. #.# ### #.# #.#', 'B': '##. #.# ##. #.# ##.', 'C': '### #.. #.. #.. ###',
    'D': '##. #.# #.# #.# ##.', 'E': '### #.. ##. #.. ###', 'F': '### #.. ##. #.. #..',
    'G': '### #.. #.# #.# ###', 'H': '#.# #.# ### #.# #.#', 'I': '### .#. .#. .#. ###',
    'K': '#.# #.# ##. #.# #.#', 'L': '#.. #.. #.. #.. ###', 'M': '#.# ### ### #.# #.#',
    'N': '##. #.# #.# #.# #.#', 'O': '### #.# #.# #.# ###', 'P': '### #.# ### #.. #..',
    'R': '##. #.# ##. #.# #.#', 'S': '### #.. ### ..# ###', 'T': '### .#. .#. .#. .#.',
    'U': '#.# #.# #.# #.# ###', 'V': '#.# #.# #.# #.# .#.', 'W': '#.# #.# ### ### #.#',
    'X': '#.# #.# .#. #.# #.#', 'Y': '#.# #.# .#. .#. .#.'}.items()}

def rgb(h, a=255): return ((h >> 16) & 255, (h >> 8) & 255, h & 255, a)
WHITE, BLACK = rgb(0xffffff), rgb(0x000000)


# ---- sprite sheets (.a) ----
def sheet(images, poses, clips, bodies, version=0):
    """images: names; poses: [[frame entries per sequence]]; clips: per image [(x,y,w,h)];
    bodies: [(parts [(dx,dy,transform,clip,image)], attack rect or None, body rect, touch rects)]."""
    out = i8(version) + i8(len(images)) + b''.join(utf(n) for n in images) + i16(len(poses))
    for seqs in poses:
        out += i16(len(seqs)) + b''.join(i16(len(f)) + b''.join(i16(e) for e in f) for f in seqs)
    for rects in clips:
        out += i16(len(rects)) + b''.join(struct.pack('>4h', *r) for r in rects)
    out += i16(len(bodies))
    for parts, attack, box, touch in bodies:
        out += i16(len(parts)) + b''.join(struct.pack('>5h', *p) for p in parts)
        out += i8(1 if attack else 0) + (struct.pack('>4h', *attack) if attack else b'')
        out += struct.pack('>4h', *box)
        if version == 1:
            out += i16(len(touch)) + b''.join(struct.pack('>4h', *r) for r in touch)
    return out

def strip(name, cells, w, h, delay=2, poses=1):
    """One row of cells, each drawn by cell(img, x, w, h); every pose has two sequences that
    play the cells in order."""
    img = Img(w * len(cells), h)
    for i, draw in enumerate(cells):
        draw(img, i * w, w, h)
    n = len(cells)
    bodies = [([(-w // 2, -h, 0, i, 0)], None, (-w // 2, -h, w, h), []) for i in range(n)]
    seqs = [[i * 100 + delay for i in range(n)]] * 2
    return sheet([name + '.png'], [seqs] * poses, [[(i * w, 0, w, h) for i in range(n)]], bodies), img.png()

ACTIONS = 6          # poses: 0 stand, 1 walk, 2 attack, 3 hurt, 4 attack, 5 down
ATTACK = (2, 4)

def actor(name, color, w=24, h=32, round_=False):
    """Pose p, sequence d (0 up, 1 down, 2 left, 3 right), two frames each; body index
    p*8 + d*2 + f. The facing mark sits on the facing side; attack frames carry attack boxes."""
    img, clips, bodies = Img(8 * w, ACTIONS * h), [], []
    for p in range(ACTIONS):
        for d in range(4):
            for f in range(2):
                x, y, c = (d * 2 + f) * w, p * h, rgb(color)
                bob = f if p == 1 else 0
                if p == 3: c = rgb(0xffc0c0)
                if p == 5:
                    img.oval(x + 1, y + h // 2, w - 2, h // 2, c)
                elif round_:
                    img.oval(x + 1, y + 4 - bob, w - 2, h - 4, c)
                else:
                    img.rect(x + 3, y + 2 - bob, w - 6, h - 2, c)
                mc, ms = (rgb(0xffff40), 6) if p in ATTACK else (WHITE, 4)
                mx, my = [(w // 2 - ms // 2, 3), (w // 2 - ms // 2, h - ms - 2),
                          (3, h // 2 - ms // 2), (w - ms - 3, h // 2 - ms // 2)][d]
                if p != 5:
                    img.rect(x + mx + (f if p in ATTACK else 0), y + my - bob, ms, ms, mc)
                clips.append((x, y, w, h))
                reach = 20
                attack = [(-w // 2 - 4, -h - reach, w + 8, h + reach), (-w // 2 - 4, -h, w + 8, h + reach),
                          (-w // 2 - reach, -h - 4, w + reach, h + 8), (-w // 2, -h - 4, w + reach, h + 8)][d]
                bodies.append(([(-w // 2, -h, 0, len(clips) - 1, 0)], attack if p in ATTACK else None,
                               (-w // 2, -h, w, h), []))
    poses = [[[(p * 8 + d * 2 + f) * 100 + 3 for f in (0, 1)] for d in range(4)] for p in range(ACTIONS)]
    return sheet([name + '.png'], poses, [clips], bodies), img.png()


# ---- text sources ----
def sections(path):
    """Yields (header, lines) for '== header' blocks; '#' comment lines outside blocks are skipped."""
    head, lines = None, []
    for raw in open(path, encoding='utf-8'):
        line = raw.rstrip('\n')
        if line.startswith('== '):
            if head: yield head, lines
            head, lines = line[3:].strip(), []
        elif head and line.strip() and not line.startswith('#'):
            lines.append(line.strip())
    if head: yield head, lines

def script(lines):
    for l in lines:
        assert ':' in l, l
    return ('^^' + '^'.join(lines) + '^').encode('utf-8')

def table(lines):
    cols = [c.split(':') for c in lines[0].split()[1:]]
    rows = []
    for l in lines[1:]:
        kind, rest = l.split(' ', 1)
        if kind == 'copy':
            rows += [rows[-1]] * int(rest)
            continue
        vals = rest.split('|')
        assert len(vals) == len(cols), l
        rows.append(vals)
    num = [(int(i), int(s), k) for k, (i, s) in enumerate(cols) if s != 's']
    strs = [(int(i), k) for k, (i, s) in enumerate(cols) if s == 's']
    assert len(num) + len(strs) > max(int(i) for i, s in cols)
    out = i8(len(num)) + i16(len(rows)) + b''.join(i8(s) for i, s, k in num) + i8(len(strs))
    out += b''.join(i8(i) for i, s, k in num) + b''.join(i8(i) for i, k in strs)
    fmt = {1: '>b', 2: '>h', 4: '>i'}
    for r in rows:
        out += b''.join(struct.pack(fmt[s], int(r[k])) for i, s, k in num)
    texts = ['' if r[k] == '-' else r[k] for r in rows for i, k in strs]
    assert not any('^' in t for t in texts)
    return out + utf('^'.join(texts))

def worldmap(path):
    """WorldMap -198 layout: i16, title, author, music flag, level range, tilesets, size, layer,
    tiles (frame+1, negative blocks), tile attributes, head script, NPCs, events, end script."""
    key, grid, npcs, events, opt = {}, [], [], [], {}
    it = iter(l.rstrip('\n') for l in open(path, encoding='utf-8'))
    for line in it:
        if not line or line.startswith('#'): continue
        word, _, rest = line.partition(' ')
        if word == 'key': key[rest[0]] = int(rest[2:])
        elif word == 'grid':
            for row in it:
                if row == 'end': break
                grid.append(row)
        elif word == 'npc':
            x, y, rec = rest.split(' ', 2); npcs.append((int(x), int(y), rec))
        elif word == 'event':
            t, x, y, w, h, data = rest.split(' ', 5); events.append((int(t), int(x), int(y), int(w), int(h), data))
        else: opt[word] = rest
    cols, rows = len(grid[0]), len(grid)
    lo, hi = map(int, opt['levels'].split())
    tw, th = map(int, opt['tiles'].split())
    tile = lambda ch: key[ch] + 1 if key[ch] >= 0 else key[ch] - 1
    out = i16(0) + utf(opt['title']) + utf(opt['author']) + i8(0) + i16(lo) + i16(hi)
    out += i8(1) + utf('t.png') + i32(cols) + i32(rows) + i32(tw) + i32(th) + i8(1)
    out += b''.join(i16(tile(ch)) for row in grid for ch in row) + bytes(cols * rows)
    out += utf(opt.get('head', '')) + i16(len(npcs))
    out += b''.join(i16(x) + i16(y) + utf(r) for x, y, r in npcs)
    out += i16(len(events)) + b''.join(i16(t) + i16(x) + i16(y) + i16(w) + i16(h) + utf(d)
                                       for t, x, y, w, h, d in events)
    return out + utf(opt.get('end', ''))


# ---- small fixed files ----
def ppm(fields):
    """LZSS stream of literals only (flag byte FF, then up to 8 bytes): one skipped byte + UTF."""
    data = b'\0' + utf('^'.join(fields) + '^')
    return b''.join(b'\xff' + data[i:i + 8] for i in range(0, len(data), 8))

def sysy(path):
    """/sy.sy, LZSS of literals like ppm.o: two skipped bytes + UTF of '^'-terminated sections."""
    data = b'\0\0' + utf(''.join('\n'.join(lines) + '^' for _, lines in sections(path)))
    return b''.join(b'\xff' + data[i:i + 8] for i in range(0, len(data), 8))

def silent_mp3(frames=40):
    """MPEG-1 layer III, 32 kbit/s, 44.1 kHz, mono: 104-byte frames of zeros decode to silence."""
    return (b'\xff\xfb\x10\xc4' + bytes(100)) * frames


def main():
    files = {}                 # asset path -> bytes
    m2, map1, befor = {}, {}, {}
    arch = {'m2': m2, '1': map1}
    res = lambda n, d: files.__setitem__('res/' + n, d)

    for head, lines in sections(os.path.join(HERE, 'scripts.txt')):
        where, name = head.split(':')
        if where == 'root': files[name] = script(lines)
        else: arch[where][name] = script(lines)
    for name, lines in sections(os.path.join(HERE, 'tables.txt')):
        m2[name] = table(lines)
    map1['1.m'] = worldmap(os.path.join(HERE, 'map1.txt'))

    # map tileset: grass, path, wall, water, then the event pads in the colours of their NPCs
    tiles = [0x3c8c3c, 0xc8a868, 0x707070, 0x3060d0, 0xffffff, 0xffd800, 0xff8c00, 0x00d0d0,
             0xc040ff, 0x8b5a2b, 0x60ff60, 0xff3030, 0x9050c0]
    t = Img(16 * len(tiles), 16)
    for i, c in enumerate(tiles):
        t.rect(i * 16, 0, 16, 16, rgb(c))
        if i >= 4: t.box(i * 16, 0, 16, 16, rgb(0x303030))
    map1['t.png'] = t.png()

    # menu archive: bg (menu buttons, bodies 5/6 hold the save-slot and hero-card touch boxes)
    words = ['START', 'ABOUT', 'HELP', 'SOUND ON', 'EXIT', 'MORE', 'SOUND OFF']
    btn = Img(120, 32 * len(words))
    for i, wd in enumerate(words):
        btn.rect(0, i * 32, 120, 32, rgb(0x284878)); btn.box(0, i * 32, 120, 32, rgb(0xf0d060), 2)
        btn.text(60 - len(wd) * 6 + 1, i * 32 + 11, wd, WHITE, 2)
    parts = lambda sound: [(-240, -160, 0, 0, 0)] + [(-60, -80 + 38 * i, 0, (6 if i == 3 and not sound else i), 1)
                                                       for i in range(6)]
    screen = (-240, -160, 480, 320)
    empty = ([], None, (0, 0, 0, 0), [])
    bodies = [(parts(True), None, screen, [(-60, -80 + 38 * i, 120, 32) for i in range(6)]),
              (parts(False), None, screen, []), empty, empty, empty,
              ([], None, screen, [(-80, -110 + 60 * i, 160, 50) for i in range(3)]),
              ([], None, screen, [(-110, -155 + 100 * i, 220, 95) for i in range(3)])]
    befor['bg.a'] = sheet(['bg.png', 'menubtn.png'], [[[0]] * 6 + [[100]]],
                          [[(0, 0, 480, 320)], [(0, 32 * i, 120, 32) for i in range(7)]], bodies, 1)
    befor['bg.png'] = Img(480, 320, rgb(0x101828)).png()
    befor['menubtn.png'] = btn.png()
    menu = Img(95, 44); menu.box(0, 0, 95, 22, rgb(0xf0d060), 2); menu.rect(0, 22, 95, 22, rgb(0xf0d060))
    befor['menu.png'] = menu.png()
    ball = Img(36, 25); ball.oval(2, 4, 14, 17, rgb(0xffd040)); ball.oval(20, 4, 14, 17, rgb(0x60a0ff))
    befor['ball.png'] = ball.png()
    jian = Img(206, 40); jian.rect(0, 0, 200, 4, rgb(0xf0d060)); jian.rect(200, 0, 6, 40, rgb(0xf0d060))
    befor['jian.a'] = sheet(['jian.png'], [[[0], [100]], [[200]]], [[(0, 0, 200, 4), (0, 0, 200, 4), (200, 0, 6, 40)]],
                            [([(-100, 0, 0, 0, 0)], None, (-100, 0, 200, 4), []),
                             ([(-100, -4, 0, 1, 0)], None, (-100, -4, 200, 4), []),
                             ([(-3, -150, 0, 2, 0)], None, (-3, -150, 6, 40), [])])
    befor['jian.png'] = jian.png()

    # /res sheets: heroes, NPCs, monster, effects
    for name, color, rnd in [('nhero1', 0xc04020, 0), ('nhero2', 0x20a040, 0), ('nhero3', 0x4040e0, 0),
                             ('cz', 0xf0f0f0, 0), ('shang', 0xffd800, 0), ('gj', 0xff8c00, 0),
                             ('rw', 0x00d0d0, 0), ('xs', 0x9050c0, 0), ('wb', 0x6080a0, 0),
                             ('xl', 0xa0e0a0, 0), ('box', 0x8b5a2b, 0), ('save', 0xc040ff, 1),
                             ('ma', 0xc8a060, 0), ('mon', 0x901818, 1)]:
        a, p = actor(name, color, *((24, 20) if name == 'mon' else (24, 32)), round_=rnd)
        res(name + '.a', a); res(name + '.png', p)
    sq = lambda c: lambda img, x, w, h: img.rect(x + 1, 1, w - 2, h - 2, rgb(c))
    for name, cells, w, h in [
            ('lizi2', [lambda img, x, w, h, k=k: img.rect(x + 2 * k, 8 - 3 * k, 6, 6, rgb(0xffe080)) for k in range(3)], 12, 14),
            ('lv', [lambda img, x, w, h, k=k: img.oval(x + 24 - 4 * k, 24 - 4 * k, 8 * k + 8, 8 * k + 8, rgb(0xffd700), 3)
                    for k in range(6)], 56, 56),
            ('sji2', [lambda img, x, w, h, k=k: img.rect(x + 2 * k, 2 * k, w - 4 * k, h - 4 * k, rgb(0xff3030)) for k in range(3)], 16, 16),
            ('door', [lambda img, x, w, h, k=k: img.box(x + k, k, w - 2 * k, h - 2 * k, rgb(0xc040ff), 3) for k in range(2)], 24, 32),
            ('good1', [sq(0xffffff)] * 2, 13, 13)]:
        a, p = strip(name, cells, w, h, poses=2 if name != 'lv' else 1)
        res(name + '.a', a); res(name + '.png', p)
    # skill effect: a ring around the hero whose two frames carry its attack box
    img = Img(128, 64)
    for k in range(2):
        img.oval(k * 64 + 4 * k, 4 * k, 64 - 8 * k, 64 - 8 * k, rgb(0x60e0ff), 4)
    ring = (-32, -48, 64, 64)
    res('skl.a', sheet(['skl.png'], [[[3, 103]]], [[(0, 0, 64, 64), (64, 0, 64, 64)]],
                       [([(-32, -48, 0, k, 0)], ring, ring, []) for k in range(2)]))
    res('skl.png', img.png())

    # touch pad: body 0 is the idle pad and holds every touch box (0-3 up/down/left/right,
    # 8 attack, 11-14 diagonals); pose 1 highlights a direction, pose 2 is the attack button
    arrow = [(-165, 15), (-165, 95), (-205, 55), (-125, 55)]      # relative to x 245, y 160
    diag = [(-205, 15), (-125, 15), (-205, 95), (-125, 95)]
    fire = (140, 60, 56, 56)                                       # relative to x 240, y 160
    tp = Img(40 * 8 + 56 * 2, 56)
    for d in range(4):
        for on in (0, 1):
            x = (d * 2 + on) * 40
            tp.rect(x + 2, 2, 36, 36, rgb(0xffd040 if on else 0x405070, 200))
            tp.rect(x + [17, 17, 6, 28][d], 2 + [6, 28, 17, 17][d], 6, 6, WHITE)
    for on in (0, 1):
        x = 320 + on * 56
        tp.oval(x, 0, 56, 56, rgb(0xff5030 if on else 0xa03020, 200)); tp.text(x + 11, 23, 'ATK', WHITE, 2)
    tclips = [(i * 40, 0, 40, 40) for i in range(8)] + [(320, 0, 56, 56), (376, 0, 56, 56)]
    pad = lambda hi: [(dx, dy, 0, d * 2 + (d in hi), 0) for d, (dx, dy) in enumerate(arrow)]
    boxes = [a + (40, 40) for a in arrow] + [(0, 0, 0, 0)] * 4 + [fire] + [(0, 0, 0, 0)] * 2 + [a + (40, 40) for a in diag]
    padbox = (-205, 15, 120, 120)
    tbodies = ([(pad(()), None, padbox, boxes)] + [(pad((d,)), None, padbox, []) for d in range(4)]
               + [(pad(hi), None, padbox, []) for hi in [(2, 0), (3, 0), (1, 2), (1, 3)]]
               + [([(140, 60, 0, 8 + on, 0)], None, fire, []) for on in (0, 1)]
               + [empty] * 3 + [([(140, 60, 0, 8, 0)], None, fire, [])])
    files['res/touch.a'] = sheet(['touch.png'], [[[0]], [[100 * (1 + i)] for i in range(8)], [[900], [1000]]],
                                 [tclips], tbodies, 1)
    files['res/touch.png'] = tp.png()

    # UI images
    for i, (fill, edge, size) in enumerate([(0xfff8d0, 0x806020, 24), (0x182848, 0xa0b0e0, 24),
                                            (0x183818, 0x90d090, 24), (0x481818, 0xe09090, 24),
                                            (0x303030, 0xb0b0b0, 18)]):
        r = Img(size, size, rgb(fill)); r.box(0, 0, size, size, rgb(edge), 2); res('rect%d.png' % i, r.png())
    foot = Img(20, 8); foot.oval(0, 0, 20, 8, rgb(0x000000, 110)); res('foot.png', foot.png())
    bk = Img(12, 8)
    for y in range(8): bk.rect(y * 6 // 8, y, 12 - 2 * (y * 6 // 8), 1, rgb(0xfff8d0))
    m2['bk1.png'] = bk.png()
    k = Img(22, 22, rgb(0x202020, 160)); k.box(0, 0, 22, 22, rgb(0xc0c0c0)); m2['kuang.png'] = k.png()
    hand = [lambda img, x, w, h, k=k: [img.rect(x + j // 2 + k, j, 12 - j, 1, rgb(0xffe040)) for j in range(12)] for k in range(2)]
    m2['hand.a'], m2['hand.png'] = strip('hand', hand, 14, 12, delay=4)

    # engine images (tools/engine-assets.md): soft keys, item and skill icons, slots, scroll bar,
    # digits, faces, and the never-drawn touch-box sheets tab.a / btn.a
    key = Img(80, 20)
    for i, (wd, c) in enumerate([('OK', 0x207040), ('BACK', 0x803030)]):
        key.rect(i * 40 + 1, 1, 38, 18, rgb(c)); key.box(i * 40 + 1, 1, 38, 18, WHITE)
        key.text(i * 40 + 21 - len(wd) * 4, 5, wd, WHITE, 2)
    m2['key.png'] = key.png()
    icon = Img(104, 78)
    def cell(n): return (n % 8) * 13, (n // 8) * 13
    for n in range(48):
        x, y = cell(n)
        if n in (0, 1): icon.oval(x + 2, y + 2, 9, 10, rgb([0xff3030, 0x3070ff][n]))
        elif n == 2: icon.rect(x + 5, y + 1, 3, 11, rgb(0xd0d0e0))
        elif n == 3: icon.rect(x + 1, y + 4, 11, 6, rgb(0xa06030))
        elif n == 4: icon.rect(x + 2, y + 1, 9, 11, rgb(0x809040))
        elif n in (5, 10, 11, 12): icon.diamond(x + 2, y + 2, 9, rgb({5: 0xff2050, 10: 0x2080ff, 11: 0x20d040, 12: 0xffe020}[n]))
        elif n == 6: [icon.rect(x + 3 + j // 3, y + 1 + j, 7 - 2 * (j // 3), 1, WHITE) for j in range(11)]
        elif n == 7: icon.oval(x + 1, y + 1, 11, 11, rgb(0xffc000), 3)
        elif n == 8: icon.rect(x + 2, y + 3, 9, 7, rgb(0xf0e0b0))
        elif n == 9: icon.rect(x + 1, y + 5, 11, 3, rgb(0xf0f0f0))
        elif n == 47: icon.oval(x + 1, y + 1, 11, 11, rgb(0xffd700))
        else: icon.rect(x + 2, y + 2, 9, 9, rgb([0x808080, 0xa0a0c0, 0x70a070, 0xc09070][n % 4]))
    m2['icon.png'] = icon.png()
    slot = Img(68, 17)
    for i, c in enumerate([0x606060, 0x3060c0, 0x30a050, 0xd0a020]):
        slot.rect(i * 17, 0, 17, 17, rgb(0x202020, 180)); slot.box(i * 17, 0, 17, 17, rgb(c), 2)
    m2['slot.png'] = slot.png()
    m2['bar.png'] = Img(6, 42, rgb(0x404040)).png()
    m2['bar1.png'] = Img(8, 6, rgb(0xe0e0e0)).png()
    num = Img(77, 10)
    for i, ch in enumerate('0123456789:'):
        num.text(i * 7, 0, ch, WHITE, 2)
    m2['num.png'] = num.png()
    miss = Img(40, 12); miss.text(1, 1, 'BLOCK', rgb(0x80c0ff), 2); m2['miss.png'] = miss.png()
    for i, (wd, c) in enumerate([('WAR', 0xc04020), ('HUNT', 0x20a040), ('MAGE', 0x4040e0)]):
        face = Img(48, 66, rgb(c)); face.text(24 - len(wd) * 4, 28, wd, WHITE, 2)
        m2['face%d.png' % (i + 1)] = face.png()
    boxes = lambda rects: ([], None, (0, 0, 0, 0), rects)
    m2['tab.a'] = sheet([], [[[0]]], [], [
        boxes([(-88 + 35 * i, -102, 34, 20) for i in range(5)] + [(48, 80, 40, 20), (-88, 80, 40, 20)]),
        boxes([(-20 if i % 2 == 0 else 28, -72 + 25 * (i // 2), 22, 22) for i in range(6)]
              + [(-76 + 19 * (i % 7), 16 + 19 * (i // 7), 17, 17) for i in range(21)] + [(67, 16, 13, 13), (67, 46, 13, 13)]),
        boxes([(-50 + 35 * (i // 4), -59 + 28 * (i % 4), 19, 19) for i in range(12)])], 1)
    # btn.a, relative to (240,160), assuming a 14 px font line: 0/5 shop list (20 slots a row,
    # 20 back, 21 confirm), 1 shop quantity, 2 socket list arrows, 3 storage grid, 4 detail dialog
    # (1, 3 and 4 take the buttons drawn on their 150x100, 176x204 and 170x200..176x208 panels)
    ok, back = (-240, 138, 40, 20), (200, 138, 40, 20)
    shop = [(-228 + 19 * (i % 20), -130 + 19 * (i // 20), 17, 17) for i in range(20)] + [back, ok] + \
           [(-228 + 19 * (i % 20), -130 + 19 * (i // 20), 17, 17) for i in range(22, 40)]
    m2['btn.a'] = sheet([], [[[0]]], [], [
        boxes(shop), boxes([(-30, -42, 50, 20), (-30, 0, 50, 20), (-93, 36, 40, 20), (53, 36, 40, 20)]),
        boxes([(60, -65, 24, 24), (60, 40, 24, 24)]),
        boxes([(-76 + 19 * (i % 7), -69 + 19 * (i // 7), 17, 17) for i in range(21)] + [(66, 88, 40, 20), (65, -75, 13, 13), (65, -35, 13, 13)]),
        boxes([(-106, 86, 43, 24), (63, 86, 43, 24), (-40, 100, 80, 30), (-40, -150, 80, 30)]), boxes(shop)], 1)
    tri = lambda up: lambda img, x, w, h: [img.rect(x + 8 - (j if up else 6 - j), 5 + j, 2 * (j if up else 6 - j) + 1, 1, WHITE) for j in range(7)]
    def pair(vertical):
        def draw(img, x, w, h):
            for j in range(4):
                if vertical:
                    img.rect(x + 8 - j, 1 + j, 2 * j + 1, 1, WHITE); img.rect(x + 8 - j, 14 - j, 2 * j + 1, 1, WHITE)
                else:
                    img.rect(x + 1 + j, 8 - j, 1, 2 * j + 1, WHITE); img.rect(x + 14 - j, 8 - j, 1, 2 * j + 1, WHITE)
        return draw
    blank = lambda img, x, w, h: None
    more = lambda img, x, w, h: [img.rect(x + 8 - 3 + j // 2, 9 + j // 2, 7 - j, 1, rgb(0xffd040)) for j in range(7)]
    m2['arrow.a'], m2['arrow.png'] = strip('arrow', [tri(1), tri(0), blank, blank, pair(1), more, pair(0)], 17, 16, delay=1)

    files['ppm.o'] = ppm(['dk|dk2', 'dk', 'android', '0', 'true', '角色扮演', '1.0', '开发组', '无',
                          '单机角色扮演游戏。方向键移动，确认键攻击和对话。'])
    files['sy.sy'] = sysy(os.path.join(HERE, 'sy.txt'))
    files['music/1.mp3'] = silent_mp3()
    files['befor_480.z1'] = z1(befor)
    files['m2.z1'] = z1(m2)
    files['1.z1'] = z1(map1)

    for path, data in sorted(files.items()):
        full = os.path.join(OUT, path)
        os.makedirs(os.path.dirname(full), exist_ok=True)
        with open(full, 'wb') as f:
            f.write(data)
    print('%d files, %d bytes' % (len(files), sum(map(len, files.values()))))


if __name__ == '__main__':
    main()
