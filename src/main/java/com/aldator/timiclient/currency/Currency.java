package com.aldator.timiclient.currency;

/**
 * A currency of the built-in rate list: ISO code, Chinese name, rate (CNY per one unit, as text)
 * and symbol. Gson fills the fields by their names from CurrencyRates' JSON.
 */
public class Currency {
    public String currency;
    public String name;
    public String exchangeRate;
    public String symbol;

    public Currency(String currency, String name, String exchangeRate, String symbol) {
        this.currency = currency;
        this.name = name;
        this.exchangeRate = exchangeRate;
        this.symbol = symbol;
    }
}
