/*
 * Plain data holder for one card channel: its name, the card face amounts it offers, and the
 * accepted card-number and password lengths that the form checks input against. The lists start
 * empty, and each setter stores the given list reference.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.ArrayList;
import java.util.List;

public class CardPayChannel {
    private String name;
    private List<Long> amounts = new ArrayList<Long>();
    private List<Integer> numberLengths = new ArrayList<Integer>(1);
    private List<Integer> passwordLengths = new ArrayList<Integer>(1);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getAmounts() {
        return amounts;
    }

    public void setAmounts(List<Long> amounts) {
        this.amounts = amounts;
    }

    public List<Integer> getNumberLengths() {
        return numberLengths;
    }

    public void setNumberLengths(List<Integer> numberLengths) {
        this.numberLengths = numberLengths;
    }

    public List<Integer> getPasswordLengths() {
        return passwordLengths;
    }

    public void setPasswordLengths(List<Integer> passwordLengths) {
        this.passwordLengths = passwordLengths;
    }
}
