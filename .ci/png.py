#!/usr/bin/env python3
"""Writes a plain placeholder PNG: one solid colour. Usage: png.py FILE RRGGBB [SIZE]"""
import struct
import sys
import zlib


def png(path, colour, size=48):
    r, g, b = (int(colour[i:i + 2], 16) for i in (0, 2, 4))
    raw = b"".join(b"\0" + bytes((r, g, b)) * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


if __name__ == "__main__":
    png(sys.argv[1], sys.argv[2], int(sys.argv[3]) if len(sys.argv) > 3 else 48)
