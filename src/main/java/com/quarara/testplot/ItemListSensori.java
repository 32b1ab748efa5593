/*
 * Holds the title, icon resource id and manual asset name that one grid row shows.
 */
package com.quarara.testplot;

public class ItemListSensori {
    public String titolo;
    public int icona;
    public String manuale;
    public ItemListSensori(String _titolo, int _icona, String _man) {
        super();
        titolo = _titolo;
        icona = _icona;
        manuale = _man;
    }
}
