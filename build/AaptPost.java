import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.DirectoryStream;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Resource helper for building an Android app with Maven + Debian's aapt v1 (run as a JDK source
 * program: java build/AaptPost.java ...).
 *
 * <p>post apk R.txt aars-dir gen-dir typeA typeB [hand-kept R.java ...]
 * <ol>
 *   <li>Swaps resource types typeA and typeB (hex) of package 0x7f in the resource apk. aapt v1
 *       aborts ("First type is not attr!") unless type 0x01 is attr, but the hand-kept R classes
 *       have anim = 0x7f01xxxx and attr = 0x7f04xxxx. So public.xml pins anim at 0x04 (attr then
 *       lands at 0x01) and this swaps 01 and 04 afterwards: type chunk ids, the type-name pool,
 *       every reference/attribute value and bag key/parent in resources.arsc, and the attribute
 *       resource maps and typed values of every compiled XML in the apk.
 *   <li>Writes one R.java per library package (package read from each unpacked aar's
 *       AndroidManifest.xml), holding only the symbols in that aar's R.txt, with the final ids
 *       taken from the app's full symbol table (aapt --output-text-symbols), as AGP does.
 *   <li>Checks every field of the given hand-kept R classes against the final table; fails the
 *       build on any difference.
 * </ol>
 *
 * <p>public values-dir typeA typeB R.java... : writes public.xml (ids of typeA/typeB written
 * swapped, for aapt) and ids.xml (aapt v1 only pins ids declared in values) from hand-kept R classes.
 *
 * <p>Needs JDK 13+ (source launcher, ByteBuffer.get(int, byte[])). Assumes what aapt v1 writes:
 * dense 32-bit entry offsets, one 0x7f package; the two swapped types must never both appear as bag
 * keys (true for anim/attr: only attrs are style keys), so sorted bag keys stay sorted.
 */
public class AaptPost {
  /**
   * Set once in main before any other call; swap, ref and everything that rewrites ids read them.
   */
  static int a, b;
  /** Inner-class names of the hand-kept R classes that are not aapt type names. */
  static final Map<String, String> ALIASES = Map.of("ViewIds", "id");

  public static void main(String[] args) throws IOException {
    // The type ids are hex, so "04" is 4. In "public" mode they are args 2 and 3; in "post" mode
    // they are args 5 and 6.
    a = Integer.parseInt(args[args[0].equals("public") ? 2 : 5], 16);
    b = Integer.parseInt(args[args[0].equals("public") ? 3 : 6], 16);
    if (args[0].equals("public")) {
      // args[4] is the res dir whose resources get pinned; the hand-kept R files start at index 5.
      writePublic(Paths.get(args[1]), Arrays.copyOfRange(args, 5, args.length), defined(Paths.get(args[4])));
      return;
    }
    Path apk = Paths.get(args[1]), symbols = Paths.get(args[2]), aars = Paths.get(args[3]), gen = Paths.get(args[4]);
    // Equal types make swap the identity, so the apk is left untouched.
    if (a != b) swapApk(apk);
    Map<String, String> table = table(symbols);
    libraryR(table, aars, gen);
    // Runs after libraryR, so the library R.java files are already written when a mismatch fails
    // the build.
    verify(table, Arrays.copyOfRange(args, 7, args.length));
  }

  /** A field of a hand-kept R class: resource type (after ALIASES), name, value (int or int[] text). */
  static final class Sym {
    final String type, name, value;
    final boolean array;
    Sym(String type, String name, boolean array, String value) {
      this.type = type; this.name = name; this.array = array; this.value = value;
    }
  }

  static final Pattern CLASS = Pattern.compile("class\\s+(\\w+)");
  /**
   * Matches one line at a time, so an array initializer split across lines is not read. Several
   * fields on one line are all found.
   */
  static final Pattern FIELD = Pattern.compile("static\\s+(?:final\\s+)?int(\\[\\])?\\s+(\\w+)\\s*=\\s*(\\{[^}]*\\}|[-\\w]+)\\s*;");

  static List<Sym> handKept(String file) throws IOException {
    List<Sym> out = new ArrayList<>();
    String cls = null;
    for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
      Matcher c = CLASS.matcher(line);
      if (c.find()) cls = ALIASES.getOrDefault(c.group(1), c.group(1));
      for (Matcher f = FIELD.matcher(line); f.find(); ) {
        out.add(new Sym(cls, f.group(2), f.group(1) != null, f.group(3)));
      }
    }
    return out;
  }

  static int num(String v) {
    v = v.trim();
    // Hex goes through Long so ids with the top bit set still parse: "0x80000000" gives
    // -2147483648, where Integer.parseInt would throw.
    return v.startsWith("0x") ? (int) Long.parseLong(v.substring(2), 16) : Integer.parseInt(v);
  }

  static List<Integer> nums(String v) {
    List<Integer> out = new ArrayList<>();
    // "{}" gives an empty list, and a trailing comma is ignored.
    for (String s : v.replaceAll("[{}]", "").split(",")) if (!s.isBlank()) out.add(num(s));
    return out;
  }

  static void verify(Map<String, String> table, String[] rFiles) throws IOException {
    List<String> bad = new ArrayList<>();
    int n = 0, undefined = 0;
    for (String file : rFiles) {
      for (Sym s : handKept(file)) {
        n++;
        String def = table.get(s.type + " " + s.name);
        // Names missing from the table are counted apart and never reported as mismatches; n
        // counts only the fields that were compared.
        if (def == null) { n--; undefined++; continue; }
        // Both sides are normalized to decimal or list text, so 0x7f040001 and 2130968577 compare
        // equal.
        String want = s.array ? nums(s.value).toString() : Integer.toString(num(s.value));
        String got = def == null ? "missing" : s.array ? nums(def.split(" ", 2)[1]).toString()
            : Integer.toString(num(def.split(" ", 2)[1]));
        if (!want.equals(got)) bad.add(file + ": R." + s.type + "." + s.name + " = " + want + ", table: " + got);
      }
    }
    if (!bad.isEmpty()) {
      // Prints at most 30 mismatches, but the exception reports the full count.
      bad.stream().limit(30).forEach(x -> System.out.println("AaptPost: MISMATCH " + x));
      throw new IllegalStateException(bad.size() + " hand-kept R fields differ from the resource table");
    }
    System.out.printf("AaptPost: %d hand-kept R fields match the resource table, %d name no resource yet%n", n, undefined);
  }

  static final Pattern VALUE = Pattern.compile("<(\\w+)(?: type=\"(\\w+)\")? name=\"([\\w.]+)\"");

  /** "type/name" of every resource that res-dir defines (ids are defined by ids.xml, so always pinned). */
  static java.util.Set<String> defined(Path res) throws IOException {
    java.util.Set<String> out = new java.util.HashSet<>();
    try (java.util.stream.Stream<Path> files = Files.walk(res)) {
      for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // The type comes from the folder name before its first '-': "drawable-xhdpi" gives
        // drawable, "values-v21" gives values.
        String type = f.getParent().getFileName().toString().split("-")[0], file = f.getFileName().toString();
        // Strips the extension and any ".9": "btn.9.png" gives btn/btn.
        if (!type.equals("values")) { out.add(type + "/" + file.replaceAll("(\\.9)?\\.\\w+$", "")); continue; }
        for (Matcher m = VALUE.matcher(Files.readString(f)); m.find(); ) {
          // A type attribute wins (<item type="id" ...> gives id), and declare-styleable gives
          // styleable. VALUE only matches when type comes before name.
          String t = m.group(2) != null ? m.group(2) : m.group(1).equals("declare-styleable") ? "styleable" : m.group(1);
          // Dots become underscores, as in R field names: "Theme.App" gives Theme_App.
          out.add(t + "/" + m.group(3).replace('.', '_'));
        }
      }
    }
    return out;
  }

  /** Pins the hand-kept ids of the resources that res defines: a name the code never uses needs no resource. */
  static void writePublic(Path values, String[] rFiles, java.util.Set<String> defined) throws IOException {
    // Compared unsigned, so ids from 0x80000000 up sort after 0x7f ids; the output is in id order.
    TreeMap<Integer, String> byId = new TreeMap<>(Integer::compareUnsigned);
    Map<String, Integer> byName = new HashMap<>();
    for (String file : rFiles) {
      for (Sym s : handKept(file)) {
        // Arrays and styleables are never pinned. Ids are always kept because ids.xml declares
        // them; other types are kept only when res defines them.
        if (s.array || s.type.equals("styleable") || !s.type.equals("id") && !defined.contains(s.type + "/" + s.name)) continue;
        int id = num(s.value);
        String key = s.type + "/" + s.name;
        // One name with two ids, or one id with two names, fails. The same pair repeated across
        // files is accepted.
        if (byName.containsKey(key) && byName.get(key) != id) throw new IllegalStateException(key + " has two ids");
        if (byId.containsKey(id) && !byId.get(id).equals(key)) throw new IllegalStateException(Integer.toHexString(id) + " is " + key + " and " + byId.get(id));
        byName.put(key, id);
        byId.put(id, key);
      }
    }
    StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Generated by build/AaptPost.java public"
        + " from the hand-kept R classes. Types " + String.format("%02x and %02x", a, b) + " are written swapped (aapt v1 needs attr = 0x01);"
        + " the build swaps them back. -->\n<resources>\n");
    StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Generated by build/AaptPost.java public:"
        + " aapt v1 pins only ids declared in values. -->\n<resources>\n");
    for (Map.Entry<Integer, String> e : byId.entrySet()) {
      String[] tn = e.getValue().split("/");
      // Written through ref, so with types 01 and 04 an anim at 0x7f040003 is pinned as
      // 0x7f010003.
      pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", tn[0], tn[1], ref(e.getKey())));
      if (tn[0].equals("id")) ids.append(String.format("    <item type=\"id\" name=\"%s\" />%n", tn[1]));
    }
    Files.createDirectories(values);
    Files.write(values.resolve("public.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    Files.write(values.resolve("ids.xml"), (ids + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    System.out.printf("AaptPost: wrote %d public ids to %s%n", byId.size(), values.resolve("public.xml"));
  }

  static void swapApk(Path apk) throws IOException {
    // Insertion order is kept, so the rewritten apk lists its entries in the original order.
    Map<String, byte[]> data = new LinkedHashMap<>();
    Map<String, Integer> method = new LinkedHashMap<>();
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        // Rewrites go through ByteBuffer.wrap on these arrays, so changes land directly in data.
        data.put(e.getName(), in.readAllBytes());
        method.put(e.getName(), e.getMethod());
      }
    }
    int xml = 0;
    for (Map.Entry<String, byte[]> e : data.entrySet()) {
      ByteBuffer bb = ByteBuffer.wrap(e.getValue()).order(ByteOrder.LITTLE_ENDIAN);
      if (e.getKey().equals("resources.arsc")) {
        arsc(bb);
      } else if (e.getValue().length > 8 && bb.getShort(0) == 0x0003 && bb.getShort(2) == 8) {
        xml(bb);
        xml++;
      }
    }
    // Writes to a sibling temp file and then moves it over the apk, so a failed write leaves the
    // apk as it was.
    Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
      for (Map.Entry<String, byte[]> e : data.entrySet()) {
        ZipEntry z = new ZipEntry(e.getKey());
        byte[] bytes = e.getValue();
        // ZipOutputStream needs the size, compressed size and CRC of a STORED entry before
        // putNextEntry. All other entries fall back to DEFLATED.
        if (method.get(e.getKey()) == ZipEntry.STORED) {
          CRC32 crc = new CRC32();
          crc.update(bytes);
          z.setMethod(ZipEntry.STORED);
          z.setSize(bytes.length);
          z.setCompressedSize(bytes.length);
          z.setCrc(crc.getValue());
        }
        out.putNextEntry(z);
        out.write(bytes);
        out.closeEntry();
      }
    }
    Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    System.out.printf("AaptPost: swapped types %02x and %02x in resources.arsc and %d xml files%n", a, b, xml);
  }

  /**
   * Package byte, type byte, entry: 0x7f040005 gives group 1 "04" and group 2 "0005".
   */
  static final Pattern ID = Pattern.compile("0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})\\b");
  static final Pattern PKG = Pattern.compile("package=\"([^\"]+)\"");

  /** The app's full symbol table (aapt R.txt): "type name" -> "javaType value", ids swapped to final. */
  static Map<String, String> table(Path symbols) throws IOException {
    Map<String, String> app = new HashMap<>();
    for (String line : Files.readAllLines(symbols)) {
      // "int anim fade_in 0x7f040000" splits into javaType, type, name and value. The limit of 4
      // keeps "{ 0x7f..., 0x7f... }" whole.
      String[] f = line.split(" ", 4);
      if (f.length < 4) continue;
      Matcher m = ID.matcher(f[3]);
      StringBuilder v = new StringBuilder();
      while (m.find()) m.appendReplacement(v, String.format("0x7f%02x%s", swap(Integer.parseInt(m.group(1), 16)), m.group(2)));
      m.appendTail(v);
      app.put(f[1] + " " + f[2], f[0] + " " + v);
    }
    return app;
  }

  static void libraryR(Map<String, String> app, Path aars, Path gen) throws IOException {
    // Sorted maps make the output deterministic. Two aars with the same manifest package share one
    // R.
    Map<String, TreeMap<String, TreeSet<String>>> pkgs = new TreeMap<>(); // package -> type -> names
    try (DirectoryStream<Path> dirs = Files.newDirectoryStream(aars, Files::isDirectory)) {
      for (Path dir : dirs) {
        Path rtxt = dir.resolve("R.txt"), manifest = dir.resolve("AndroidManifest.xml");
        // Aars without a manifest, or without a non-empty R.txt, contribute nothing.
        if (!Files.exists(rtxt) || Files.size(rtxt) == 0 || !Files.exists(manifest)) continue;
        Matcher m = PKG.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        if (!m.find()) continue;
        TreeMap<String, TreeSet<String>> types = pkgs.computeIfAbsent(m.group(1), k -> new TreeMap<>());
        for (String line : Files.readAllLines(rtxt)) {
          String[] f = line.split(" ", 4);
          // Only the type and name come from the aar; every value comes from the app table.
          if (f.length == 4) types.computeIfAbsent(f[1], k -> new TreeSet<>()).add(f[2]);
        }
      }
    }
    int fields = 0, missing = 0;
    for (Map.Entry<String, TreeMap<String, TreeSet<String>>> p : pkgs.entrySet()) {
      StringBuilder java = new StringBuilder("package " + p.getKey() + ";\n\n/** Generated by AaptPost from aapt's symbol table. */\npublic final class R {\n");
      for (Map.Entry<String, TreeSet<String>> t : p.getValue().entrySet()) {
        java.append("  public static final class ").append(t.getKey()).append(" {\n");
        for (String name : t.getValue()) {
          String def = app.get(t.getKey() + " " + name);
          if (def == null) { // as AGP: a symbol the final table lacks (version skew, --max-res-version) is dropped
            // Only the first 5 are logged, but all are counted.
            if (missing++ < 5) System.out.println("AaptPost: not in the resource table: " + p.getKey() + ".R." + t.getKey() + "." + name);
            continue;
          }
          String[] d = def.split(" ", 2);
          // The java type ("int" or "int[]") and the value text are copied from the table
          // unchanged.
          java.append("    public static final ").append(d[0]).append(' ').append(name).append(" = ")
              .append(d[1]).append(";\n");
          fields++;
        }
        java.append("  }\n");
      }
      java.append("}\n");
      Path out = gen.resolve(p.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.write(out, java.toString().getBytes(StandardCharsets.UTF_8));
    }
    System.out.printf("AaptPost: %d library R classes, %d fields, %d aar R.txt symbols not in the table (skipped)%n",
        pkgs.size(), fields, missing);
  }

  static int swap(int t) {
    return t == a ? b : t == b ? a : t;
  }

  static int ref(int r) {
    // Only package 0x7f ids change, and only in byte 2: 0x7f010003 becomes 0x7f040003, while
    // 0x01010000 stays as it is.
    return (r >>> 24) == 0x7f ? (r & 0xff00ffff) | (swap((r >> 16) & 0xff) << 16) : r;
  }

  /** Res_value at p: rewrite references (1), attribute refs (2), dynamic variants (7, 8). */
  static void value(ByteBuffer bb, int p) {
    // Res_value holds size (2 bytes), res0 (1), dataType (1) and data (4).
    int type = bb.get(p + 3) & 0xff;
    if (type == 1 || type == 2 || type == 7 || type == 8) bb.putInt(p + 4, ref(bb.getInt(p + 4)));
  }

  static void arsc(ByteBuffer bb) {
    check(bb.getShort(0) == 0x0002, "not a resource table");
    // Walks the chunks that follow the table header, stepping by each chunk's size up to the total
    // size.
    for (int c = bb.getShort(2), end = bb.getInt(4); c < end; c += bb.getInt(c + 4)) {
      if (bb.getShort(c) == 0x0200 && bb.getInt(c + 8) == 0x7f) pkg(bb, c);
    }
  }

  static void pkg(ByteBuffer bb, int pkg) {
    // typeStrings sits at 268 = 8 (header) + 4 (id) + 256 (name).
    typeNames(bb, pkg + bb.getInt(pkg + 268));
    for (int c = pkg + (bb.getShort(pkg + 2) & 0xffff), end = pkg + bb.getInt(pkg + 4); c < end;
        c += bb.getInt(c + 4)) {
      int type = bb.getShort(c) & 0xffff;
      // Both the type spec (0x0202) and the type chunk (0x0201) keep the type id at +8.
      if (type == 0x0202 || type == 0x0201) bb.put(c + 8, (byte) swap(bb.get(c + 8) & 0xff));
      if (type != 0x0201) continue;
      // A nonzero flags byte means sparse or 16-bit offsets, which the dense 32-bit read below
      // would misparse.
      check(bb.get(c + 9) == 0, "sparse/offset16 type chunks are not supported");
      // entryCount is at +12 and entriesStart at +16. The offsets array starts right after the
      // chunk header, which includes the config.
      int count = bb.getInt(c + 12), entries = c + bb.getInt(c + 16);
      int offsets = c + (bb.getShort(c + 2) & 0xffff);
      for (int i = 0; i < count; i++) {
        int off = bb.getInt(offsets + 4 * i);
        // An offset of 0xFFFFFFFF means no entry for this config.
        if (off == -1) continue;
        // The entry header holds size (2 bytes), flags (2) and key (4); size is where the value or
        // the maps begin.
        int e = entries + off, size = bb.getShort(e) & 0xffff;
        if ((bb.getShort(e + 2) & 1) != 0) { // complex entry: parent, count, then name+value maps
          bb.putInt(e + 8, ref(bb.getInt(e + 8)));
          for (int k = 0, n = bb.getInt(e + 12); k < n; k++) {
            // Each map is 12 bytes: the key ident (4) followed by a Res_value (8).
            int map = e + size + 12 * k;
            // Bag keys are attr ids and get swapped in place; their order stays sorted only
            // because the two types never both appear as keys.
            bb.putInt(map, ref(bb.getInt(map)));
            value(bb, map + 4);
          }
        } else {
          value(bb, e + size);
        }
      }
    }
  }

  /** Swaps entries a-1 and b-1 of the type-name string pool (re-encoded in place, same size). */
  static void typeNames(ByteBuffer bb, int pool) {
    check(bb.getShort(pool) == 0x0001, "type strings are not a string pool");
    // stringCount is at +8, flags at +16 and stringsStart at +20. The offset array starts after
    // the header.
    int count = bb.getInt(pool + 8), flags = bb.getInt(pool + 16);
    int strings = pool + bb.getInt(pool + 20), offs = pool + (bb.getShort(pool + 2) & 0xffff);
    boolean utf8 = (flags & 0x100) != 0;
    List<String> names = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      int p = strings + bb.getInt(offs + 4 * i);
      if (utf8) {
        // In UTF-8 mode the UTF-16 length comes first (1 byte, or 2 when the high bit is set),
        // then the byte length, then the bytes and a NUL.
        p += (bb.get(p) & 0x80) != 0 ? 2 : 1; // utf16 length
        int len = bb.get(p) & 0xff;
        // A two-byte length: 0x81 0x02 gives (1 << 8) | 2 = 258.
        if ((len & 0x80) != 0) len = ((len & 0x7f) << 8) | (bb.get(++p) & 0xff);
        byte[] s = new byte[len];
        bb.get(p + 1, s);
        names.add(new String(s, StandardCharsets.UTF_8));
      } else {
        int len = bb.getShort(p) & 0xffff;
        char[] s = new char[len];
        for (int k = 0; k < len; k++) s[k] = bb.getChar(p + 2 + 2 * k);
        names.add(new String(s));
      }
    }
    // Type ids start at 1, so the name of type t is pool index t-1.
    check(Math.max(a, b) <= count, "type id beyond the type-name pool");
    String na = names.get(a - 1), nb = names.get(b - 1);
    names.set(a - 1, nb);
    names.set(b - 1, na);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int[] newOffs = new int[count];
    // Sharing equal strings keeps the new data no larger than a pool that shared them too.
    Map<String, Integer> seen = new LinkedHashMap<>(); // aapt may share one copy of "<empty>"
    for (int i = 0; i < count; i++) {
      String s = names.get(i);
      if (seen.containsKey(s)) {
        newOffs[i] = seen.get(s);
        continue;
      }
      newOffs[i] = out.size();
      seen.put(s, newOffs[i]);
      // Under 0x80, every length fits the one-byte (or one-unit) form that is written here.
      check(s.length() < 0x80, "long type name");
      if (utf8) {
        byte[] u = s.getBytes(StandardCharsets.UTF_8);
        check(u.length < 0x80, "long type name");
        out.write(s.length());
        out.write(u.length);
        out.write(u, 0, u.length);
        out.write(0);
      } else {
        // The UTF-16 length goes in as a little-endian u16; its high byte is 0 because the length
        // is below 0x80.
        out.write(s.length());
        out.write(0);
        for (char ch : s.toCharArray()) {
          out.write(ch & 0xff);
          out.write(ch >> 8);
        }
        out.write(0);
        out.write(0);
      }
    }
    byte[] enc = out.toByteArray();
    // The old string data ends where the styles start, or at the end of the pool when there are no
    // styles.
    int oldLen = (bb.getInt(pool + 24) != 0 ? pool + bb.getInt(pool + 24) : pool + bb.getInt(pool + 4)) - strings;
    // Bytes after enc keep their old content, and no new offset reaches them.
    check(enc.length <= oldLen, "type-name pool grew");
    for (int i = 0; i < count; i++) bb.putInt(offs + 4 * i, newOffs[i]);
    bb.put(strings, enc);
    System.out.printf("AaptPost: type %02x is now '%s', type %02x is now '%s'%n", a, nb, b, na);
  }

  static void xml(ByteBuffer bb) {
    for (int c = bb.getShort(2), end = bb.getInt(4); c < end; c += bb.getInt(c + 4)) {
      int type = bb.getShort(c) & 0xffff, header = bb.getShort(c + 2) & 0xffff;
      if (type == 0x0180) { // resource map: the attribute ids of attribute names
        // The resource map is a plain u32 array from the header to the chunk end.
        for (int p = c + header; p < c + bb.getInt(c + 4); p += 4) bb.putInt(p, ref(bb.getInt(p)));
      } else if (type == 0x0102) { // start element: every attribute's typed value
        // The attribute ext holds ns (4), name (4), then attributeStart (+8), attributeSize (+10)
        // and attributeCount (+12).
        int ext = c + header;
        int start = bb.getShort(ext + 8) & 0xffff, size = bb.getShort(ext + 10) & 0xffff;
        // Each attribute holds ns, name and rawValue (4 bytes each), then its Res_value at +12.
        for (int i = 0, n = bb.getShort(ext + 12) & 0xffff; i < n; i++) value(bb, ext + start + i * size + 12);
      } else if (type == 0x0104) { // CDATA typed value
        // The CDATA ext holds a data string ref (4 bytes), then the typed value.
        value(bb, c + header + 4);
      }
    }
  }

  static void check(boolean ok, String what) {
    if (!ok) throw new IllegalStateException(what);
  }
}
