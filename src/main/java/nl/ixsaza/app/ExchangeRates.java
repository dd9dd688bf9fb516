/*
 * Turns ECB-style rate XML, read with regular expressions, into a date and a map from currency
 * code to units of that currency per euro, and converts amounts into euros by dividing by that
 * rate.
 */
package nl.ixsaza.app;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ExchangeRates {
    public final LocalDate date;

    private final Map<String, BigDecimal> rates;

    private ExchangeRates(LocalDate date, Map<String, BigDecimal> rates) {
        this.date = date;
        this.rates = rates;
    }

    public static ExchangeRates parse(String xml) {
        // Only the first time attribute counts, and LocalDate.parse throws unless it is in ISO
        // yyyy-MM-dd form.
        Matcher dateMatch = Pattern.compile("time=['\"]([0-9-]+)['\"]").matcher(xml);
        if (!dateMatch.find()) throw new IllegalArgumentException("Koersdatum ontbreekt");
        LocalDate date = LocalDate.parse(dateMatch.group(1));

        Map<String, BigDecimal> rates = new HashMap<>();
        // The currency attribute must come right before rate with only whitespace between them,
        // and a repeated code keeps its last rate.
        Matcher m = Pattern.compile("currency=['\"]([A-Z]{3})['\"]\\s+rate=['\"]([0-9.]+)['\"]").matcher(xml);
        while (m.find()) {
            BigDecimal rate = new BigDecimal(m.group(2));
            if (rate.signum() <= 0) throw new IllegalArgumentException("Ongeldige koers");
            rates.put(m.group(1), rate);
        }
        if (!rates.keySet().containsAll(Arrays.asList("USD", "GBP", "AUD")))
            throw new IllegalArgumentException("Onvolledige koersen");
        // EUR is added after the completeness check and replaces any EUR entry, so euro amounts
        // convert at exactly 1.
        rates.put("EUR", BigDecimal.ONE);
        return new ExchangeRates(date, rates);
    }

    public BigDecimal toEuro(BigDecimal amount, String currency) {
        BigDecimal rate = rates.get(currency);
        // Example: 10.00 USD at rate 1.0850 gives 9.2166…, rounded to 9.22. An unknown currency
        // code yields null instead of throwing.
        return rate == null ? null : amount.divide(rate, 2, RoundingMode.HALF_UP);
    }
}
