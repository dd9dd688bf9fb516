/*
 * Converts video links to embeddable player URLs and back. url resolves its input through
 * PreviewReplacements and accepts only https links with a host. It returns a youtube-nocookie
 * embed for an 11-character YouTube id, a player.vimeo.com embed for a numeric Vimeo id, and null
 * for anything else or on any exception. source resolves its input the same way; when url gives a
 * Vimeo embed, it rebuilds the public page from that embed, and otherwise it returns the resolved
 * string.
 */
package nl.ixsaza.app;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoEmbed {
    // Turns a Vimeo player embed back into the public vimeo.com page URL; other sources are returned resolved as-is.
    public static String source(String original) {
        String s = PreviewReplacements.resolve(original); String embed = url(s);
        // The embed from url always has a query, so getRawQuery is non-null here; for example,
        // player.vimeo.com/video/123?playsinline=1&h=ab1 gives vimeo.com/123/ab1, and without an h
        // pair it gives vimeo.com/123.
        if (embed != null && embed.startsWith("https://player.vimeo.com/")) { try { URI u = URI.create(embed); String id = u.getPath().substring("/video/".length()); String hash = ""; for (String pair : u.getRawQuery().split("&")) if (pair.startsWith("h=")) hash = "/" + pair.substring(2); return "https://vimeo.com/" + id + hash; } catch (Exception e) { return s; } }
        return s;
    }
    public static String url(String source) {
        try {
            String resolved = PreviewReplacements.resolve(source); URI u = URI.create(resolved); String h = u.getHost(), p = u.getPath();
            if (!"https".equals(u.getScheme()) || h == null) return null; h = h.toLowerCase(Locale.ROOT);
            String id = null;
            if (h.equals("youtu.be")) id = p.replaceFirst("^/", "").split("/")[0];
            else if (h.equals("www.youtube.com") || h.equals("youtube.com") || h.equals("m.youtube.com") || h.equals("youtube-nocookie.com") || h.equals("www.youtube-nocookie.com")) {
                if (p.equals("/watch") && u.getRawQuery() != null) for (String pair : u.getRawQuery().split("&")) if (pair.startsWith("v=")) id = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8.name());
                // An id in an /embed, /shorts or /live path replaces any v= value read from the
                // query.
                Matcher m = Pattern.compile("^/(?:embed|shorts|live)/([A-Za-z0-9_-]{11})(?:/|$)").matcher(p); if (m.find()) id = m.group(1);
            }
            // A YouTube host that yields no valid id falls through to the Vimeo check and ends as
            // null.
            if (id != null && id.matches("[A-Za-z0-9_-]{11}")) return "https://www.youtube-nocookie.com/embed/" + id + "?playsinline=1&autoplay=0&origin=https%3A%2F%2Fwww.videoapp.example";
            if (h.equals("vimeo.com") || h.equals("www.vimeo.com") || h.equals("player.vimeo.com")) {
                Matcher m = Pattern.compile("^/(?:video/)?(\\d+)(?:/([A-Za-z0-9]+))?/?$").matcher(p); String hash = null;
                if (m.matches()) { id = m.group(1); hash = m.group(2); } else { m = Pattern.compile("^/(?:channels/[^/]+|groups/[^/]+/videos)/(\\d+)/?$").matcher(p); if (!m.matches()) return null; id = m.group(1); }
                // An h= query value overrides a hash from the path, and an empty value leads to
                // the PreviewHashes lookup.
                if (u.getRawQuery() != null) for (String pair : u.getRawQuery().split("&")) if (pair.startsWith("h=")) hash = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8.name());
                if (hash != null && !hash.isEmpty() && !hash.matches("[A-Za-z0-9]{1,64}")) return null;
                if (hash == null || hash.isEmpty()) hash = PreviewHashes.find(id);
                return "https://player.vimeo.com/video/" + id + "?playsinline=1" + (hash != null ? "&h=" + hash : "");
            }
        } catch (Exception ignored) {}
        return null;
    }
}
