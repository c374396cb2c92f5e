// Part of the stand-in server (not the real portal): makes the real, deterministic bytes of the
// images and download files that data.json describes, so nothing binary is kept in the repository.
package stubserver;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Generated {
    private Generated() { }

    /** A PNG of w x h in a colour gradient: a head-and-shoulders figure for faces, circles otherwise. */
    static byte[] png(JsonObject spec, boolean face, String name) {
        int w = spec.get("w").getAsInt(), h = spec.get("h").getAsInt();
        Color c = Color.decode(StubServer.str(spec, "color", "#607d8b"));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, c.brighter(), w, h, c.darker()));
        g.fillRect(0, 0, w, h);
        if (face) {
            g.setColor(new Color(0x37474F));
            g.fillRoundRect(w / 8, h * 2 / 3, w * 3 / 4, h / 2, w / 2, w / 2);
            g.setColor(new Color(0xE0AC69));
            g.fillOval(w * 3 / 10, h / 6, w * 2 / 5, h * 2 / 5);
        } else {
            Random r = new Random(name.hashCode());
            for (int i = 0; i < 7; i++) {
                int d = h / 4 + r.nextInt(h / 2);
                g.setColor(new Color(255, 255, 255, 40 + r.nextInt(70)));
                g.fillOval(r.nextInt(w) - d / 2, r.nextInt(h) - d / 2, d, d);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** kind pdf | zip | wav | bytes, about kb kilobytes, text used as title/readme/header. */
    static byte[] file(String name, JsonObject spec) {
        int size = spec.get("kb").getAsInt() * 1024;
        String text = StubServer.str(spec, "text", name);
        switch (StubServer.str(spec, "kind", "bytes")) {
            case "pdf": return pdf(text, size);
            case "zip": return zip(name, text, size);
            case "wav": return wav(size);
            default:
                byte[] b = noise(name, size);
                byte[] head = (text + "\n").getBytes(UTF_8);
                System.arraycopy(head, 0, b, 0, Math.min(head.length, b.length));
                return b;
        }
    }

    static byte[] noise(String seed, int size) {
        byte[] b = new byte[size];
        new Random(seed.hashCode()).nextBytes(b);
        return b;
    }

    /** A one-page PDF with the (ASCII) title and a grid of lines filling it up to about size bytes. */
    static byte[] pdf(String title, int size) {
        StringBuilder content = new StringBuilder("BT /F1 22 Tf 60 770 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET\n0.5 w\n");
        for (int i = 0; content.length() < size - 700; i++)
            content.append(60 + i % 476).append(' ').append(100 + (i * 7) % 620).append(" m ")
                    .append(60 + (i * 13) % 476).append(' ').append(100 + (i * 29) % 620).append(" l S\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefAt = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(xrefAt).append("\n%%EOF\n");
        return pdf.toString().getBytes(US_ASCII);
    }

    /** A zip holding readme.txt and a block of seeded random data. */
    static byte[] zip(String name, String text, int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("readme.txt"));
            z.write((text + "\n").getBytes(UTF_8));
            z.putNextEntry(new ZipEntry("data.bin"));
            z.write(noise(name, Math.max(0, size - 400)));
            z.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** 8 kHz, 8-bit mono PCM WAV of a 440 Hz tone, size bytes in all. */
    static byte[] wav(int size) {
        int n = Math.max(0, size - 44);
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 90 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return b.array();
    }

    static final Map<String, String> MIME = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "pdf", "application/pdf", "zip", "application/zip", "wav", "audio/wav", "mp3", "audio/mpeg",
            "apk", "application/vnd.android.package-archive");

    static String mime(String path) {
        return MIME.getOrDefault(path.substring(path.lastIndexOf('.') + 1).toLowerCase(), "application/octet-stream");
    }

    /** Extension of an uploaded image by its magic bytes, else by its file name, else jpg. */
    static String imageExt(StubServer.Part p) {
        byte[] b = p.bytes();
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "jpg";
        String n = p.fileName().toLowerCase();
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
        return ext.matches("[a-z0-9]{1,5}") ? ext : "jpg";
    }
}
