/*
 * Keeps each document's page objects in a static map keyed by ids counted from 1.
 */
package renderer;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for Android's PDF renderer, whose natives Robolectric lacks. Pages start and finish on
 * a canvas, and writeTo writes a small valid PDF with one empty page per page, at its size. It
 * renders nothing of what is drawn.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private static final Map<Long, List<String>> pages = new HashMap<>();

    @Implementation
    protected long nativeCreateDocument() {
        pages.put(pages.size() + 1L, new ArrayList<>());
        return pages.size();
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        // The content rectangle is ignored, though Android limits drawing to it.
        pages.get(document).add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + width + " " + height + "]>>");
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<String> objects = new ArrayList<>(List.of("<</Type/Catalog/Pages 2 0 R>>", ""));
        objects.addAll(pages.get(document));
        String kids = "";
        for (int i = 3; i <= objects.size(); i++) {
            kids += i + " 0 R ";
        }
        objects.set(1, "<</Type/Pages/Kids[" + kids + "]/Count " + (objects.size() - 2) + ">>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        String xref = "xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n";
        for (int i = 0; i < objects.size(); i++) {
            xref += String.format("%010d 00000 n \n", pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        String trailer = "trailer\n<</Size " + (objects.size() + 1) + "/Root 1 0 R>>\nstartxref\n" + pdf.length() + "\n%%EOF\n";
        out.write((pdf + xref + trailer).getBytes());
    }
}
