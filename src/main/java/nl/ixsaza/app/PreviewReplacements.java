/*
 * Maps a few fixed video page addresses to substitute addresses. resolve returns the substitute
 * only on an exact string match and otherwise returns the input unchanged, so an address that
 * differs only in form, such as an extra query parameter, is not replaced.
 */
package nl.ixsaza.app;

import java.util.HashMap;
import java.util.Map;

final class PreviewReplacements {
    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        VALUES.put("https://www.youtube.com/watch?v=9I1Da_KJE-U", "https://www.youtube.com/watch?v=buzHCgvXks4");
        VALUES.put("https://vimeo.com/684997229", "https://www.youtube.com/watch?v=1rZVyVF2Qqo");
        VALUES.put("https://vimeo.com/277795859", "https://www.youtube.com/watch?v=xKkHWn2EotY");
        VALUES.put("https://www.youtube.com/watch?v=E2F0Ghydcps", "https://www.youtube.com/watch?v=wKSI8N_DYoU");
        VALUES.put("https://www.youtube.com/watch?v=NVc5wjOCKr4", "https://vimeo.com/256886624");
    }

    static String resolve(String url) {
        String replacement = VALUES.get(url);
        return replacement == null ? url : replacement;
    }
}
