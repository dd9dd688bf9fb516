/*
 * Holds a fixed lookup table from video ids to short string values, filled once when the class
 * initialises and reachable only through find. Keys are plain decimal text, so a lookup succeeds
 * only when the caller passes the id in exactly that text form, with no leading zeros, sign or
 * spaces.
 */
package nl.ixsaza.app;

import java.util.HashMap;
import java.util.Map;

final class PreviewHashes {
    /**
     * The map is written only in the static initializer, which the JVM runs once before find's
     * first use, so later calls only read it.
     */
    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        // Entries are in no particular order, and HashMap keeps none. A key repeated here would
        // replace the earlier value without any error.
        VALUES.put("411680004", "b7820a9ce3");
        VALUES.put("754082564", "c0b54a51d6");
        VALUES.put("620083407", "cfc3124a44");
        VALUES.put("559564106", "77e99b090b");
        VALUES.put("803328256", "1e15967164");
        VALUES.put("456273173", "54c5b2ad77");
        VALUES.put("1216687910", "acbe9d80ec");
        VALUES.put("1193083871", "939163a136");
        VALUES.put("1178033166", "d3ff73c0d1");
        VALUES.put("1141887233", "fe7e3cce8a");
        VALUES.put("1137197327", "6d9b9758c8");
        VALUES.put("1098040240", "12e6ac591b");
        VALUES.put("1087434710", "b585b94a40");
        VALUES.put("1048403325", "3f3fdf4766");
        VALUES.put("1052861251", "0129157cfe");
        VALUES.put("1042313700", "b19bff5437");
        VALUES.put("1033286782", "5647683ad4");
        VALUES.put("1030220316", "fd17303642");
        VALUES.put("1021255144", "485d6630ef");
        VALUES.put("1006780510", "44ad892657");
        VALUES.put("994612344", "58f8d63f5b");
        VALUES.put("987609984", "81f35bea62");
        VALUES.put("974691920", "358dbc9a78");
        VALUES.put("955561953", "3a687a73a4");
        VALUES.put("955203950", "e4eb0a1f6e");
        VALUES.put("932269629", "d7dd76a23b");
        VALUES.put("940035247", "cadc10dbe8");
        VALUES.put("936064756", "b96cc36590");
        VALUES.put("931734753", "aad8d61776");
        VALUES.put("921609204", "9755f97eaa");
        VALUES.put("895166420", "f095b2d9f9");
        VALUES.put("888481544", "7ff28154a2");
        VALUES.put("883473270", "19dbb35d9a");
        VALUES.put("873536647", "129e9744ab");
        VALUES.put("867462782", "47402a516d");
        VALUES.put("848521228", "1328f92dfe");
        VALUES.put("815997030", "ddf0116285");
        VALUES.put("660806408", "30a7ef0ded");
        VALUES.put("779098560", "1ce693b51c");
        VALUES.put("777867205", "097f2a794c");
        VALUES.put("770106872", "8f14f62a91");
        VALUES.put("650379983", "b637be0544");
        VALUES.put("768320437", "385a2dc297");
        VALUES.put("760511648", "30cde81010");
        VALUES.put("758518450", "8248027144");
        VALUES.put("741313935", "bb87da2b83");
        VALUES.put("732311921", "27571f8ae6");
        VALUES.put("719488399", "ba8ac63c7b");
        VALUES.put("713487457", "4b3e0dffc0");
        VALUES.put("688640052", "355bebf1dd");
        VALUES.put("679380756", "395cc44215");
        VALUES.put("671536571", "c346fb95d4");
        VALUES.put("659981237", "d1e585f2aa");
        VALUES.put("658180951", "0b9bd6bc68");
        VALUES.put("653073719", "7fe0d73345");
        VALUES.put("650866823", "73d509b4ae");
        VALUES.put("640166301", "dd7918d8ea");
        VALUES.put("634737434", "d21e05cb3b");
        VALUES.put("621288593", "b9bde94225");
        VALUES.put("1009354598", "3c3249e94e");
        VALUES.put("1132924694", "78fd6d099e");
        VALUES.put("1060335101", "ccec8e7bac");
        VALUES.put("886557048", "647cd757dc");
        VALUES.put("881185892", "44b4f761da");
        VALUES.put("785778890", "a5eafd8450");
        VALUES.put("661515947", "0d9ffc4cdc");
        VALUES.put("780569116", "74ec93d02e");
        VALUES.put("1054832172", "9970dc4fea");
    }

    /**
     * Returns null for any id not in the table, including null, since no null key is ever stored.
     */
    static String find(String videoId) {
        return VALUES.get(videoId);
    }
}
