#!/usr/bin/env python3
"""Learns the small byte-level BPE vocabulary shipped as src/main/resources/encoder/{vocab.json,merges.txt}.

The real StarCoder vocabulary is not available, so the encoder's files are learnt from this
repository's own Kotlin sources: the 256 byte symbols (GPT-2's byte-to-unicode table), then the
most frequent symbol pairs of the most frequent words, merged one at a time.
Run from the repository root: python3 scripts/learn_encoder_vocabulary.py [merges]
"""
import collections, json, pathlib, re, sys

MERGES = int(sys.argv[1]) if len(sys.argv) > 1 else 400
WORDS = 5000
# GPT-2's pre-split, with [^\W\d_] for letters, as Python's re has no \p{L}.
PRE_SPLIT = re.compile(r"""'s|'t|'re|'ve|'m|'ll|'d| ?[^\W\d_]+| ?\d+| ?(?:[^\s\w]|_)+|\s+(?!\S)|\s+""")


def byte_symbols():
    printable = list(range(33, 127)) + list(range(161, 173)) + list(range(174, 256))
    table, nxt = {}, 256
    for b in range(256):
        if b in printable:
            table[b] = chr(b)
        else:
            table[b] = chr(nxt)
            nxt += 1
    return table


def main():
    table = byte_symbols()
    counts = collections.Counter()
    for f in sorted(pathlib.Path("src/main/java").rglob("*.kt")):
        for word in PRE_SPLIT.findall(f.read_text(encoding="utf-8", errors="replace")):
            counts["".join(table[b] for b in word.encode("utf-8"))] += 1
    words = {tuple(w): n for w, n in counts.most_common(WORDS)}
    vocab = {table[b]: b for b in range(256)}
    merges = []
    while len(merges) < MERGES:
        pairs = collections.Counter()
        for w, n in words.items():
            for a, b in zip(w, w[1:]):
                pairs[a, b] += n
        if not pairs:
            break
        (a, b), _ = max(pairs.items(), key=lambda kv: (kv[1], kv[0]))
        merges.append((a, b))
        vocab.setdefault(a + b, len(vocab))
        merged = {}
        for w, n in words.items():
            out, i = [], 0
            while i < len(w):
                if i < len(w) - 1 and w[i] == a and w[i + 1] == b:
                    out.append(a + b)
                    i += 2
                else:
                    out.append(w[i])
                    i += 1
            merged[tuple(out)] = merged.get(tuple(out), 0) + n
        words = merged
    out = pathlib.Path("src/main/resources/encoder")
    out.mkdir(parents=True, exist_ok=True)
    (out / "vocab.json").write_text(json.dumps(vocab, ensure_ascii=False), encoding="utf-8")
    (out / "merges.txt").write_text("#version: 0.2\n" + "".join(f"{a} {b}\n" for a, b in merges), encoding="utf-8")


if __name__ == "__main__":
    main()
