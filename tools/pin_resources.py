#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml so that every resource under src/main/res
gets the id the committed R.java gives it. Run it after adding or removing a resource."""
import os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/belrenor/coupon/activity/R.java'), encoding='utf-8').read()

ids = {}
for block in re.finditer(r'static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
    for name, value in re.findall(r'int (\w+) = (\d+);', block.group(2)):
        ids[(block.group(1), name)] = int(value)

defined, used_ids = set(), set()
value_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array'}
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, f)
        text = open(path, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
        used_ids.update(re.findall(r'@\+?id/(\w+)', text))
        if kind == 'values':
            if f in ('public.xml', 'ids.xml'):
                continue
            for tag, name in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
                if tag in value_tags:
                    defined.add((value_tags[tag], name.replace('.', '_')))
        else:
            defined.add((kind, f.split('.')[0]))

missing = sorted(d for d in defined if d not in ids)
if missing:
    print('not in R.java (left unpinned):', missing, file=sys.stderr)
pinned = sorted(d for d in defined if d in ids)
id_names = sorted(n for n in used_ids if ('id', n) in ids)

with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in id_names:
        out.write('    <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in pinned + [('id', n) for n in id_names]:
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[(kind, name)]))
    out.write('</resources>\n')
