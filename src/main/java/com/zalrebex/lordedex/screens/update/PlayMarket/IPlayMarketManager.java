package com.zalrebex.lordedex.screens.update.PlayMarket;

public interface IPlayMarketManager {
    /**
     * Opens the first available store or download page for the application.
     */
    public void openPlayMarket();
}
