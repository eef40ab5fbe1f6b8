/*
 * Builds a values/public.xml that pins each resource to the id a given R.java holds for it. readR
 * turns R.java into a map from type to field name to id. main walks each folder under res, parsing
 * values files through collect and naming other resources by file name. add writes a public entry
 * only for resources R.java has an id for. Entries go into a TreeMap keyed type/name, so a
 * resource defined in several qualified folders yields one line and the output comes out sorted.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step: writes values/public.xml into a copy of res/ so that aapt gives each resource that
 * res/ defines the id that the given R.java holds. Arguments: the res folder, the R.java file.
 */
public class PublicXml {
    public static void main(String[] args) throws Exception {
        File res = new File(args[0]);
        Map<String, Map<String, Integer>> ids = readR(new File(args[1]));
        Map<String, String> lines = new TreeMap<>();
        for (File dir : res.listFiles()) {
            // The qualifier suffix is dropped, so drawable-hdpi gives drawable and values-ja gives
            // values.
            String type = dir.getName().split("-")[0];
            for (File f : dir.listFiles()) {
                if (type.equals("values")) {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(f).getDocumentElement();
                    collect(root, ids, lines);
                } else {
                    // Everything from the first dot is removed, so btn.9.png and btn.xml both give
                    // btn.
                    add(type, f.getName().replaceAll("\\..*$", ""), ids, lines);
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String line : lines.values()) {
            out.append(line);
        }
        out.append("</resources>\n");
        File values = new File(res, "values");
        // Needed when res has no plain values folder yet.
        values.mkdirs();
        Files.write(new File(values, "public.xml").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void collect(Element parent, Map<String, Map<String, Integer>> ids, Map<String, String> lines) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String tag = e.getTagName();
            String name = e.getAttribute("name");
            if (tag.equals("declare-styleable")) {
                // Recursing turns the attr children of a declare-styleable into attr entries.
                collect(e, ids, lines);
            } else if (tag.equals("item")) {
                add(e.getAttribute("type"), name, ids, lines);
            } else if (tag.equals("string-array") || tag.equals("integer-array")) {
                add("array", name, ids, lines);
            } else if (!tag.equals("public") && !tag.equals("eat-comment")) {
                add(tag, name, ids, lines);
            }
        }
    }

    private static void add(String type, String name, Map<String, Map<String, Integer>> ids, Map<String, String> lines) {
        Map<String, Integer> byName = ids.get(type);
        // R.java field names use underscores where resource names have dots, so a style Theme.App
        // is looked up as Theme_App.
        Integer id = byName == null ? null : byName.get(name.replace('.', '_'));
        // Resources with no id in R.java get no line.
        if (id != null) {
            // The id is written as eight hex digits, so 2130837504 gives 0x7f020000.
            lines.put(type + "/" + name, String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
        }
    }

    private static Map<String, Map<String, Integer>> readR(File r) throws Exception {
        Map<String, Map<String, Integer>> ids = new HashMap<>();
        String type = null;
        // Each class line starts a new type; the outer class R also matches and just gets an empty
        // map.
        Pattern cls = Pattern.compile("class (\\w+) \\{");
        // Only plain int fields match; int[] arrays do not, since a bracket follows int.
        Pattern field = Pattern.compile("int (\\w+) = (-?\\d+);");
        for (String line : Files.readAllLines(r.toPath(), StandardCharsets.UTF_8)) {
            Matcher m = cls.matcher(line);
            if (m.find()) {
                type = m.group(1);
                ids.put(type, new HashMap<>());
                continue;
            }
            m = field.matcher(line);
            if (m.find() && type != null) {
                ids.get(type).put(m.group(1), Integer.parseInt(m.group(2)));
            }
        }
        return ids;
    }
}
