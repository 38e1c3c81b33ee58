// Stand-in for Calldorado's CDOSearchProcessListener, under the obfuscated names the app
// implements: y() search sent, A(message) search failed, t(cardType) card shown, d(found) search done.
package com.calldorado.search.manual_search;

public interface CDOSearchProcessListener {
    void y();

    void A(String message);

    void t(String cardType);

    void d(boolean found);
}
