# Writes the aapt public.xml that gives each resource of src/main/res the id that the committed R.java gives it.
# Input: the list of "type/name" that res holds, then R.java. Resources that R.java lacks get ids past its last ones.
function hex(s,  i, n) { n = 0; for (i = 3; i <= length(s); i++) n = n * 16 + index("0123456789abcdef", substr(s, i, 1)) - 1; return n }
NR == FNR { have[$0] = 1; next }
/static final class/ { type = $5 }
/int [A-Za-z_0-9]+=0x/ {
	split($0, a, /[ =;]+/); name = a[6]; id = a[7]; pinned[type "/" name] = 1
	if (hex(id) > top[type]) top[type] = hex(id)
	if (type == "id") print "  <item type=\"id\" name=\"" name "\"/>"
	if (type == "id" || have[type "/" name]) print "  <public type=\"" type "\" name=\"" name "\" id=\"" id "\"/>"
}
BEGIN { print "<resources>" }
END {
	for (k in have) if (!(k in pinned)) { split(k, p, "/"); if (p[1] in top) printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", p[1], p[2], ++top[p[1]] }
	print "</resources>"
}
