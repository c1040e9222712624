// Build step: pins every resource defined under src/main/res to the id its R class holds.
// Writes <out>/values/public.xml and <out>/values/ids.xml (every R.id declared) for aapt.
// Usage: java build-tools/PublicIds.java <java source root> <res dir> <out dir>
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Each R field is stored under the name of the nested class it sits in, such as "drawable" or
 * "id", so the type names match the resource types gathered from res below.
 */
public class PublicIds {
    /**
     * The end offset of each match marks where that R class's fields begin.
     */
    static final Pattern TYPE = Pattern.compile("public\\s+static\\s+final\\s+class\\s+(\\w+)");
    /**
     * Accepts decimal or 0x-hex literals, which Integer.decode both parses. Because "int" must be
     * followed by whitespace, int[] fields such as styleable arrays never match.
     */
    static final Pattern FIELD = Pattern.compile("public\\s+static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
    static final Pattern VALUE = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|style|bool|integer|attr|plurals|item|declare-styleable)\\s[^>]*?\\bname=\"([^\"]+)\"([^>]*)>");

    public static void main(String[] args) throws IOException {
        Path src = Paths.get(args[0]), res = Paths.get(args[1]), out = Paths.get(args[2], "values");
        // type -> name -> id, from the app R first, then the library R classes
        Map<String, Map<String, Integer>> ids = new TreeMap<>();
        List<Path> rs;
        try (Stream<Path> s = Files.walk(src)) {
            // A boolean key sorts false before true, so R files whose path contains that folder
            // come first, with ties ordered by path. With putIfAbsent below, the first file to
            // hold a name keeps its id.
            rs = s.filter(p -> p.getFileName().toString().equals("R.java")).sorted(Comparator.comparing(
                    (Path p) -> !p.toString().contains("oap/zxedu")).thenComparing(Path::toString)).collect(Collectors.toList());
        }
        for (Path r : rs) {
            String text = Files.readString(r);
            Matcher t = TYPE.matcher(text);
            List<int[]> starts = new ArrayList<>();
            List<String> names = new ArrayList<>();
            while (t.find()) { starts.add(new int[] {t.end()}); names.add(t.group(1)); }
            for (int i = 0; i < names.size(); i++) {
                // A class's fields are read from the end of its header up to the next header, or
                // to the end of the text for the last class.
                int end = i + 1 < names.size() ? starts.get(i + 1)[0] : text.length();
                Matcher f = FIELD.matcher(text.substring(starts.get(i)[0], end));
                Map<String, Integer> m = ids.computeIfAbsent(names.get(i), k -> new TreeMap<>());
                while (f.find()) m.putIfAbsent(f.group(1), Integer.decode(f.group(2)));
            }
        }
        Map<String, Set<String>> defined = new TreeMap<>();
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // The qualifier is dropped from the folder name, so "drawable-hdpi" becomes
                // "drawable" and "values-zh" becomes "values".
                String dir = p.getParent().getFileName().toString().split("-")[0];
                String file = p.getFileName().toString();
                if (dir.equals("values")) {
                    Matcher v = VALUE.matcher(Files.readString(p));
                    while (v.find()) {
                        String type = v.group(1), name = v.group(2);
                        if (type.equals("declare-styleable")) continue;
                        if (type.equals("item")) {
                            // An item takes its resource type from its own type attribute, so
                            // <item type="id" name="x"> counts as an id. An item with no type
                            // attribute is skipped.
                            Matcher it = Pattern.compile("type=\"(\\w+)\"").matcher(v.group(0));
                            if (!it.find()) continue;
                            type = it.group(1);
                        }
                        // Both string-array and integer-array are folded into "array", the R class
                        // that holds them.
                        if (type.endsWith("array")) type = "array";
                        defined.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
                    }
                } else {
                    // A file resource is named by the text before its first dot, so "icon.9.png"
                    // gives "icon".
                    defined.computeIfAbsent(dir, k -> new TreeSet<>()).add(file.substring(0, file.indexOf('.')));
                }
            }
        }
        // Every R.id gets a public entry even when no values file declares it.
        defined.computeIfAbsent("id", k -> new TreeSet<>()).addAll(ids.getOrDefault("id", Map.of()).keySet());
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Set<String>> e : defined.entrySet()) {
            Map<String, Integer> m = ids.getOrDefault(e.getKey(), Map.of());
            for (String name : e.getValue()) {
                // R field names use underscores where resource names have dots, so style
                // "Theme.App" is looked up as Theme_App.
                Integer id = m.get(name.replace('.', '_'));
                // Resources with no matching R field are left out of public.xml.
                if (id != null)
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", e.getKey(), name, id));
            }
        }
        StringBuilder decl = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Each R.id name is declared as an id resource, so every id that public.xml pins is also
        // defined.
        for (String name : ids.getOrDefault("id", Map.of()).keySet())
            decl.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
        Files.createDirectories(out);
        Files.writeString(out.resolve("public.xml"), pub.append("</resources>\n"));
        Files.writeString(out.resolve("ids.xml"), decl.append("</resources>\n"));
    }
}
