// Build step run by Maven (java build/AarPrep.java): Maven puts no AAR on a class path, so this unpacks each
// AAR's classes onto the compile and test class path, builds the app's R and resource package with aapt
// (library strings, values and ids included, so library code finds its own resources at run time), and writes
// an R class for each library package whose fields carry the app's ids.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class AarPrep {
    public static void main(String[] a) throws Exception {
        // The eight arguments are read by position, so the Maven call must pass them in this
        // order. Any missing argument throws before work starts.
        Path aars = Path.of(a[0]), classes = Path.of(a[1]), rSrc = Path.of(a[2]), genRes = Path.of(a[3]);
        Path apk = Path.of(a[4]), manifest = Path.of(a[5]), res = Path.of(a[6]), frameworkRes = Path.of(a[7]);
        // libR holds each library package's R.txt lines. values is keyed "type name", and ids
        // holds id names. All three are sorted, so the generated XML and the R classes come out in
        // a fixed order.
        Map<String, List<String>> libR = new TreeMap<>();
        Map<String, String> values = new TreeMap<>();
        Set<String> ids = new TreeSet<>();
        // Holds the .kotlin_module entry names already written, across all AARs, so that later
        // duplicates get renamed.
        Set<String> modules = new HashSet<>();
        List<Path> files = new ArrayList<>();
        // The AARs are sorted by path, so the first AAR in that order keeps a shared
        // .kotlin_module name and wins any clash of string, bool or integer values.
        try (var s = Files.list(aars)) { s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(files::add); }
        for (Path aar : files) {
            String pkg = null;
            List<String> rTxt = List.of();
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    // classes.jar and every jar under libs/ unpack into one directory. A class
                    // that appears in two jars ends up as the last copy written.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unpackJar(z.getInputStream(e), classes, modules, aar.getFileName().toString());
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The package is taken from the first package="…" match in the raw
                        // manifest text, decoded with the platform charset.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes()));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.equals("R.txt")) {
                        // Each R.txt line reads "type class name value", for example "int id
                        // toolbar 0x7f0b0001".
                        rTxt = new String(z.getInputStream(e).readAllBytes()).lines().toList();
                    } else if (n.equals("res/values/values.xml")) {
                        readValues(z.getInputStream(e), values);
                    }
                }
            }
            // An AAR without a package or an R.txt still adds its classes and values, but it gets
            // no R class and no ids.
            if (pkg == null || rTxt.isEmpty()) continue;
            libR.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(rTxt);
            // In "int id toolbar 0x7f0b0001", field 2 is "toolbar". Declaring it as an app id
            // makes aapt give it an app number.
            for (String l : rTxt) if (l.startsWith("int id ")) ids.add(l.split(" ")[2]);
        }
        Files.createDirectories(genRes.resolve("values"));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) x.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        // The key "string title" splits into tag "string" and name "title". formatted="false" lets
        // aapt accept strings with several unnumbered % arguments. The values were already escaped
        // in readValues.
        values.forEach((k, v) -> {
            String[] tn = k.split(" ");
            x.append("  <").append(tn[0]).append(" name=\"").append(tn[1]).append(tn[0].equals("string") ? "\" formatted=\"false\">" : "\">")
                    .append(v).append("</").append(tn[0]).append(">\n");
        });
        Files.writeString(genRes.resolve("values/libraries.xml"), x.append("</resources>\n"));

        Path symbols = apk.getParent().resolve("r-symbols");
        Files.createDirectories(symbols);
        Files.createDirectories(rSrc);
        // -m puts R.java under the package path in -J. --auto-add-overlay lets genRes add names
        // that res lacks. inheritIO sends aapt's output to the build log.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", rSrc.toString(),
                "-M", manifest.toString(), "-S", res.toString(), "-S", genRes.toString(), "-I", frameworkRes.toString(),
                "-F", apk.toString(), "--output-text-symbols", symbols.toString()).inheritIO().start();
        // The R.txt read next exists only after a successful run, so a failed run stops the build
        // here.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> app = new HashMap<>();
        // This keeps only "int" lines, keyed "class name", for example "id toolbar" →
        // "0x7f0b0001". Styleable int[] lines are not kept.
        for (String l : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = l.split(" ", 4);
            if (f[0].equals("int")) app.put(f[1] + " " + f[2], f[3]);
        }
        // The library R classes are written only after aapt, because their fields take the app's
        // numbers.
        for (var e : libR.entrySet()) writeR(e.getKey(), e.getValue(), app, rSrc);
    }

    static void unpackJar(InputStream in, Path out, Set<String> modules, String from) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // && binds before ||. This skips directories and every META-INF entry except
            // .kotlin_module files.
            if (e.isDirectory() || n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")) continue;
            // If two AARs both hold "META-INF/core.kotlin_module", the second becomes
            // "META-INF/core_<hash>.kotlin_module", where the hash comes from that AAR's file name
            // and may be negative.
            if (n.endsWith(".kotlin_module") && !modules.add(n)) n = n.replace(".kotlin_module", "_" + from.hashCode() + ".kotlin_module");
            Path t = out.resolve(n);
            Files.createDirectories(t.getParent());
            // Copying from the ZipInputStream reads only the current entry's bytes.
            Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // Library strings, bools and integers: the values library code reads at run time.
    static void readValues(InputStream in, Map<String, String> values) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        for (String type : List.of("string", "bool", "integer")) {
            NodeList l = d.getElementsByTagName(type);
            for (int i = 0; i < l.getLength(); i++) {
                Element e = (Element) l.item(i);
                // Only direct children of <resources> count. putIfAbsent keeps the first AAR's
                // value when a type and name repeat.
                if (e.getParentNode().getNodeName().equals("resources"))
                    values.putIfAbsent(type + " " + e.getAttribute("name"), e.getTextContent().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            }
        }
    }

    static void writeR(String pkg, List<String> rTxt, Map<String, String> app, Path rSrc) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        Set<String> seen = new HashSet<>();
        for (String l : rTxt) {
            String[] f = l.split(" ", 4);
            // This skips short or blank lines, and it skips a class and name pair that repeats
            // when two AARs share a package. The first line for each pair wins.
            if (f.length < 4 || !seen.add(f[1] + " " + f[2])) continue;
            // Styleable int[] fields become empty arrays. An int missing from the app's symbols
            // becomes 0. Otherwise the library's "int id toolbar" gets the app's value for "id
            // toolbar".
            String v = f[0].equals("int[]") ? "new int[0]" : app.getOrDefault(f[1] + " " + f[2], "0");
            // Fields are grouped into one nested class per resource type, such as id or string, in
            // sorted order.
            types.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static ").append(f[0]).append(' ')
                    .append(f[2]).append(" = ").append(v).append(";\n");
        }
        StringBuilder s = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((t, b) -> s.append("  public static final class ").append(t).append(" {\n").append(b).append("  }\n"));
        // A package "a.b.c" goes to a/b/c/R.java under rSrc, the same layout that aapt's -J output
        // uses.
        Path out = rSrc.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, s.append("}\n"));
    }
}
