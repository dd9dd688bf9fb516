package nl.ixsaza.app;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue: sequences by id in insertion order, and the vendor registry.
 */
final class Catalog {
    /**
     * True when the catalogue was downloaded from the catalogue service, false for the bundled one.
     */
    final boolean fromService;
    final Map<String, Sequence> sequences = new LinkedHashMap<>();
    final List<Vendor> vendors = new ArrayList<>();

    Catalog(boolean fromService) {
        this.fromService = fromService;
    }

    /**
     * An unknown id throws instead of returning null.
     */
    Vendor vendor(String id) {
        for (Vendor vendor : vendors) if (vendor.id.equals(id)) return vendor;
        throw new IllegalArgumentException(id);
    }

    static final class Sequence {
        String id, vendorId, title, artist, currency, youtubeUrl, productUrl, thumbnailUrl, category;
        BigDecimal price, originalPrice;
        int discountPercentage, popularity;
        Instant releaseDate, createdAt, updatedAt;
        final List<String> tags = new ArrayList<>();
        final List<String> requiredProps = new ArrayList<>();
    }

    static final class Vendor {
        String id, name, website, description, logoUrl;
        boolean active;
        Instant lastSync;
        int sequenceCount;
    }
}
