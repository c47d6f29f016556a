import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Run by the build after aapt. aapt writes the app's R; every AAR package with resources (a non-empty
 * R.txt), and each extra package named, gets an R whose nested classes extend the app's, so that their
 * fields resolve to the ids that aapt gave. The app R's nested classes lose "final" for that.
 * Args: the aapt source folder, the folder of unpacked AARs, extra packages separated by ':'.
 */
public class LibraryR {
    public static void main(String[] args) throws IOException {
        Path gen = Path.of(args[0]);
        Path appR = gen.resolve("com/laolaiyue/dating/R.java");
        String text = Files.readString(appR).replace("public static final class ", "public static class ");
        Files.writeString(appR, text);
        List<String> types = new ArrayList<>();
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(text);
        while (m.find()) types.add(m.group(1));

        TreeSet<String> packages = new TreeSet<>();
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        try (Stream<Path> aars = Files.list(Path.of(args[1]))) {
            for (Path aar : (Iterable<Path>) aars::iterator) {
                Path rTxt = aar.resolve("R.txt"), manifest = aar.resolve("AndroidManifest.xml");
                if (Files.exists(rTxt) && Files.size(rTxt) > 0 && Files.exists(manifest)) {
                    Matcher p = pkg.matcher(Files.readString(manifest));
                    if (p.find()) packages.add(p.group(1));
                }
            }
        }
        if (args.length > 2) for (String extra : args[2].split(":")) if (!extra.isEmpty()) packages.add(extra);
        packages.remove("com.laolaiyue.dating");

        for (String p : packages) {
            StringBuilder r = new StringBuilder("package " + p + ";\n\npublic final class R {\n");
            for (String t : types) {
                r.append("    public static class ").append(t)
                        .append(" extends com.laolaiyue.dating.R.").append(t).append(" {}\n");
            }
            r.append("}\n");
            Path out = gen.resolve(p.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, r);
        }
    }
}
