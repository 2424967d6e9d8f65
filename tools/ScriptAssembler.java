// ScriptAssembler: the build's script assembler, run by the JDK as a single-file program:
//   java tools/ScriptAssembler.java SRC_DIR OUT_DIR [SRC_DIR OUT_DIR ...]
// Every *.s text source becomes an engine script *.cs (read by engine.runtime.ScriptData),
// every *.hex (hex digits, whitespace and ';' comments ignored) becomes the binary file without
// ".hex", and any other file is copied as is. The syntax is described in README.md.
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Turns each .s source line by line into per-function instruction lists. Strings go into one
 * shared pool and ints into per-function tables. The result is written as a length-prefixed,
 * XOR-masked binary; .hex files are converted to bytes and all other files are copied unchanged.
 */
public class ScriptAssembler {

    /** Mnemonics with one plain int operand (push.b also takes true/false; unop/binop operator symbols). */
    static final Map<String, Integer> INT_OPS = Map.ofEntries(Map.entry("push.b", 1), Map.entry("load", 5),
            Map.entry("assignop", 11), Map.entry("unop", 18), Map.entry("binop", 19), Map.entry("ref", 20),
            Map.entry("store", 22), Map.entry("append", 23));
    /** Path ops; the operand is the base: a local index, "object" (-1) or "global" (-2). */
    static final Map<String, Integer> PATH_OPS = Map.of("load.p", 6, "store.p", 8, "assignop.p", 12, "ref.p", 21);
    /**
     * Each of these ops takes a label name as its operand. The label is resolved to an instruction
     * index only when the code is written, so forward jumps work.
     */
    static final Map<String, Integer> JUMP_OPS = Map.of("jf", 15, "jmp", 16, "case", 17, "jt.keep", 24, "jf.keep", 25);
    /**
     * These ops take no argument; a bare op followed by any text is reported as an unknown
     * instruction.
     */
    static final Map<String, Integer> BARE_OPS = Map.of("pop", 9, "push.null", 10, "ret", 14);
    /**
     * Numbers for unop/binop operands. The same symbol maps to one code in both, so "-" is binary
     * minus and "neg" is unary.
     */
    static final Map<String, Integer> OPERATORS = Map.ofEntries(Map.entry(">", 2), Map.entry("<", 3),
            Map.entry("==", 4), Map.entry("<=", 5), Map.entry(">=", 6), Map.entry("!=", 7), Map.entry("||", 8),
            Map.entry("&&", 9), Map.entry("!", 10), Map.entry("+", 11), Map.entry("-", 12), Map.entry("*", 13),
            Map.entry("/", 14), Map.entry("neg", 15), Map.entry("%", 16), Map.entry("|", 17), Map.entry("&", 18),
            Map.entry("<<", 19), Map.entry(">>", 20));
    /**
     * The multiplicative inverse of 31 modulo 2^32, so that x * 31 * INV31 == x in int arithmetic.
     * hashName uses it to undo one step of String.hashCode.
     */
    static final int INV31 = BigInteger.valueOf(31).modInverse(BigInteger.ONE.shiftLeft(32)).intValue();

    /**
     * Per-function assembly state, filled while lines are read and serialised only after the whole
     * file has been read.
     */
    static final class Function {
        final String name;
        /**
         * Each entry is a position in the shared string pool; instruction operands index this
         * list, not the pool itself.
         */
        final List<Integer> strings = new ArrayList<>();   // pool indexes
        /**
         * Constants outside the inline range -1024..1023, deduplicated; push.i refers to them by
         * position.
         */
        final List<Integer> ints = new ArrayList<>();
        /**
         * The source line number is kept so a bad label can still be reported after parsing has
         * finished.
         */
        final List<int[]> code = new ArrayList<>();        // {op, operand, line}
        /**
         * Parallel to code: a non-null entry means the word is built from the label's index
         * instead of the operand.
         */
        final List<String> targets = new ArrayList<>();    // jump label per instruction, or null
        /**
         * Maps a label to the index of the instruction that follows it.
         */
        final Map<String, Integer> labels = new HashMap<>();

        Function(String name) {
            this.name = name;
        }
    }

    public static void main(String[] args) throws IOException {
        // Arguments are taken in (source, output) pairs; a trailing unpaired argument is ignored.
        for (int i = 0; i + 1 < args.length; i += 2) {
            Path src = Paths.get(args[i]), out = Paths.get(args[i + 1]);
            // The output directory is created even when the source directory is missing and the
            // pair is skipped.
            Files.createDirectories(out);
            if (!Files.isDirectory(src)) {
                continue;
            }
            List<Path> files;
            try (Stream<Path> walk = Files.walk(src)) {
                // Sorting fixes the processing order, so repeated builds visit files the same way.
                files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            for (Path f : files) {
                String rel = src.relativize(f).toString();
                Path dest;
                byte[] data;
                try {
                    if (rel.endsWith(".s")) {
                        dest = out.resolve(rel.substring(0, rel.length() - 2) + ".cs");
                        data = assemble(Files.readAllLines(f, StandardCharsets.UTF_8));
                    } else if (rel.endsWith(".hex")) {
                        dest = out.resolve(rel.substring(0, rel.length() - 4));
                        data = hex(Files.readAllLines(f, StandardCharsets.UTF_8));
                    } else {
                        dest = out.resolve(rel);
                        Files.createDirectories(dest.getParent());
                        Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                        // Skips the shared write below, because the file has already been copied.
                        continue;
                    }
                } catch (IllegalArgumentException e) {
                    // The message already starts with the source line number, giving "path:line:
                    // text". Any IOException is not caught here and ends the run with a stack
                    // trace.
                    System.err.println(f + ":" + e.getMessage());
                    System.exit(1);
                    return;
                }
                Files.createDirectories(dest.getParent());
                Files.write(dest, data);
            }
        }
    }

    static byte[] hex(List<String> lines) {
        StringBuilder digits = new StringBuilder();
        for (String line : lines) {
            int c = line.indexOf(';');
            // Text after ';' is dropped before whitespace is removed, so comments may hold any
            // characters.
            digits.append((c < 0 ? line : line.substring(0, c)).replaceAll("\\s", ""));
        }
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException(" odd number of hex digits");
        }
        byte[] b = new byte[digits.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // A pair that is not hex raises NumberFormatException, which is an
            // IllegalArgumentException, so main reports it like other errors.
            b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static byte[] assemble(List<String> lines) throws IOException {
        List<Function> functions = new ArrayList<>();
        List<String> pool = new ArrayList<>();
        Function fn = null;
        for (int n = 1; n <= lines.size(); n++) {
            String[] t = split(lines.get(n - 1), n);
            if (t == null) {
                continue;
            }
            String m = t[0], arg = t[1];
            try {
                if (m.equals("func")) {
                    fn = new Function(arg);
                    functions.add(fn);
                    continue;
                }
                if (fn == null) {
                    throw new IllegalArgumentException("instruction before the first func");
                }
                if (m.endsWith(":") && arg.isEmpty()) {
                    // put returns the previous index if the name already existed; that is how a
                    // duplicate label is detected.
                    if (fn.labels.put(m.substring(0, m.length() - 1), fn.code.size()) != null) {
                        throw new IllegalArgumentException("label defined twice");
                    }
                    continue;
                }
                int op, operand = 0;
                String target = null;
                if (m.equals("push.i")) {
                    int v = Integer.decode(arg);
                    // Small values are encoded inline. For example, push.i 5 becomes op 2 with
                    // operand 5, and push.i 5000 becomes op 3 whose operand is 5000's position in
                    // ints.
                    if (v >= -1024 && v <= 1023) {
                        op = 2;
                        operand = v;
                    } else {
                        op = 3;
                        operand = index(fn.ints, v);
                    }
                } else if (m.equals("push.s") || m.equals("call")) {
                    op = m.equals("call") ? 13 : 4;
                    // A call target starting with '#' is built by hashName; any other call target
                    // is used as written, and push.s needs a quoted literal.
                    String s = op == 4 ? unquote(arg) : arg.startsWith("#") ? hashName(arg.substring(1)) : arg;
                    // Two levels of indexing: the string's position in the shared pool is stored
                    // in the function's list, and the operand is its position in that list. A
                    // repeated string reuses both entries.
                    operand = index(fn.strings, index(pool, s));
                } else if (m.equals("raw")) {
                    String[] p = arg.split("\\s+");
                    op = Integer.decode(p[0]);
                    // raw emits any op/operand pair and bypasses the tables; the range check below
                    // still applies.
                    operand = Integer.decode(p[1]);
                } else if (INT_OPS.containsKey(m)) {
                    op = INT_OPS.get(m);
                    // The words true and false are accepted for every op in this table, not only
                    // for push.b.
                    operand = OPERATORS.containsKey(arg) && (op == 18 || op == 19) ? OPERATORS.get(arg)
                            : arg.equals("true") ? 1 : arg.equals("false") ? 0 : Integer.decode(arg);
                } else if (PATH_OPS.containsKey(m)) {
                    op = PATH_OPS.get(m);
                    operand = arg.equals("object") ? -1 : arg.equals("global") ? -2 : Integer.decode(arg);
                } else if (JUMP_OPS.containsKey(m)) {
                    op = JUMP_OPS.get(m);
                    target = arg;
                } else if (BARE_OPS.containsKey(m) && arg.isEmpty()) {
                    op = BARE_OPS.get(m);
                } else {
                    throw new IllegalArgumentException("unknown instruction '" + m + "'");
                }
                // An operand must fit the 11-bit biased field and an op must fit 5 bits. For
                // example, a function with more than 1024 distinct strings or large ints fails
                // here.
                if (op < 0 || op > 31 || operand < -1024 || operand > 1023) {
                    throw new IllegalArgumentException("operand out of range");
                }
                fn.code.add(new int[] {op, operand, n});
                fn.targets.add(target);
            } catch (NumberFormatException e) {
                // NumberFormatException is caught first because it is also an
                // IllegalArgumentException; both messages get the line number prefix.
                throw new IllegalArgumentException(n + ": bad number in '" + arg + "'");
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(n + ": " + e.getMessage());
            }
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        // Body layout: function names; the pool; then string tables, int tables and code, each
        // headed again by the function count.
        body.writeShort(functions.size());
        for (Function f : functions) {
            // writeUTF stores a 2-byte length and modified UTF-8.
            body.writeUTF(f.name);
        }
        body.writeShort(pool.size());
        for (String s : pool) {
            body.writeUTF(s);
        }
        body.writeShort(functions.size());
        for (Function f : functions) {
            body.writeShort(f.strings.size());
            for (int i : f.strings) {
                body.writeShort(i);
            }
        }
        body.writeShort(functions.size());
        for (Function f : functions) {
            body.writeShort(f.ints.size());
            for (int i : f.ints) {
                body.writeInt(i);
            }
        }
        body.writeShort(functions.size());
        for (Function f : functions) {
            body.writeShort(f.code.size());
            for (int i = 0; i < f.code.size(); i++) {
                int[] c = f.code.get(i);
                String label = f.targets.get(i);
                int word;
                if (label != null) {
                    Integer pc = f.labels.get(label);
                    // Reaching this point with a missing label is the first time an undefined
                    // label is noticed. The limit of 2047 is the largest index that fits in the
                    // 11-bit field.
                    if (pc == null || pc > 2047) {
                        throw new IllegalArgumentException(c[2] + ": unknown or too distant label '" + label + "'");
                    }
                    // Jump words carry the target index unbiased, while other words carry operand
                    // + 1024.
                    word = pc << 5 | c[0];
                } else {
                    // The operand is biased by 1024. For example, push.i 5 gives (1029 << 5) | 2 =
                    // 32930, and writeShort keeps its low 16 bits.
                    word = (c[1] + 1024) << 5 | c[0];
                }
                body.writeShort(word);
            }
        }

        // The file is the body length, then the body XOR-ed with the ASCII digits of that length.
        byte[] b = bytes.toByteArray();
        // For example, a body of 1234 bytes is masked with the bytes of "1234" repeating, so byte
        // 5 is XOR-ed with '2'.
        byte[] key = String.valueOf(b.length).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < b.length; i++) {
            b[i] ^= key[i % key.length];
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        // The length written here is the unmasked count that the key was derived from.
        out.writeInt(b.length);
        out.write(b);
        return file.toByteArray();
    }

    /**
     * "HASH/N": a name whose String.hashCode() is HASH and whose last char is the digit N. The
     * prefix must hash to (HASH - N)·31⁻¹ mod 2³²; it is written as 7 base-31 digits 'A'..'_',
     * which cover every 32-bit value.
     */
    static String hashName(String spec) {
        String[] p = spec.split("/");
        int hash = Integer.parseInt(p[0]);
        char last = p[1].charAt(0);
        // This works because String.hashCode gives h(prefix + c) = 31 * h(prefix) + c, so solving
        // for the prefix hash means multiplying (hash - c) by INV31.
        int prefixHash = (hash - last) * INV31;
        // The hash of a 7-letter string over 'A'..'_' is hash("AAAAAAA") plus the sum of digit_i *
        // 31^(6-i). The unsigned difference is therefore the digit value to encode.
        long e = Integer.toUnsignedLong(prefixHash - "AAAAAAA".hashCode());
        char[] c = new char[7];
        for (int i = 6; i >= 0; i--) {
            // 31^7 exceeds 2^32, so seven digits always suffice, and the high digit absorbs any
            // wrap of the int arithmetic.
            c[i] = (char) ('A' + e % 31);
            e /= 31;
        }
        String name = new String(c) + last;
        // The checks run after the name is built, so a multi-character or non-digit suffix is
        // rejected. The final hashCode comparison confirms the arithmetic.
        if (p[1].length() != 1 || last < '0' || last > '9' || name.hashCode() != hash) {
            throw new IllegalArgumentException("bad hash name '#" + spec + "'");
        }
        return name;
    }

    static <T> int index(List<T> list, T value) {
        // A linear search keeps the first occurrence, so equal values share one index and
        // insertion order fixes each index.
        int i = list.indexOf(value);
        if (i < 0) {
            list.add(value);
            i = list.size() - 1;
        }
        return i;
    }

    /** Splits a line into {mnemonic, rest}, dropping a ';' comment outside quotes; null if blank. */
    static String[] split(String line, int n) {
        boolean quoted = false;
        int end = line.length();
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            // Inside quotes, a backslash skips the next character, so \" does not end the string
            // and a quoted ';' is not treated as a comment.
            if (ch == '\\' && quoted) {
                i++;
            } else if (ch == '"') {
                quoted = !quoted;
            } else if (ch == ';' && !quoted) {
                end = i;
                break;
            }
        }
        String s = line.substring(0, end).trim();
        if (s.isEmpty()) {
            return null;
        }
        String[] t = s.split("\\s+", 2);
        // The rest is trimmed, so labels and bare ops are recognised by an empty second field.
        return new String[] {t[0], t.length > 1 ? t[1].trim() : ""};
    }

    /** A "quoted" string with the escapes \" \\ \n \t and \\uXXXX. */
    static String unquote(String s) {
        if (s.length() < 2 || !s.startsWith("\"") || !s.endsWith("\"")) {
            throw new IllegalArgumentException("expected a quoted string");
        }
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < s.length() - 1; i++) {
            char ch = s.charAt(i);
            if (ch == '\\') {
                // An escape other than u, n or t keeps the escaped character itself, so \" gives "
                // and \\ gives \.
                ch = s.charAt(++i);
                if (ch == 'u') {
                    // The four characters after 'u' are read as one hex UTF-16 unit; a short or
                    // non-hex escape raises an exception that assemble reports with the line
                    // number.
                    ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (ch == 'n' || ch == 't') {
                    ch = ch == 'n' ? '\n' : '\t';
                }
            }
            b.append(ch);
        }
        return b.toString();
    }
}
