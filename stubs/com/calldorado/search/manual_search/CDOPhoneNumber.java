// Stand-in for Calldorado's CDOPhoneNumber: the number of a manual search.
package com.calldorado.search.manual_search;

public class CDOPhoneNumber {
    private final String number;

    public CDOPhoneNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return number;
    }
}
