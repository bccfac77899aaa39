package com.baidu.bdgame.sdk.pay;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes a mail address: once "@" is typed, offers the common mail domains that start with what
 * follows it.
 */
public class EmailAutoComplete {

    private static final String[] DOMAINS = {
            "qq.com", "163.com", "126.com", "sina.com", "sohu.com", "yeah.net",
            "gmail.com", "hotmail.com", "outlook.com", "yahoo.com"
    };

    public static void attach(final AutoCompleteTextView input) {
        input.setThreshold(1);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int at = text.indexOf('@');
                List<String> suggestions = new ArrayList<String>();
                if (at > 0) {
                    String name = text.substring(0, at);
                    String typed = text.substring(at + 1);
                    for (String domain : DOMAINS) {
                        if (domain.startsWith(typed) && !domain.equals(typed)) {
                            suggestions.add(name + "@" + domain);
                        }
                    }
                }
                input.setAdapter(new ArrayAdapter<String>(input.getContext(),
                        android.R.layout.simple_dropdown_item_1line, suggestions));
            }
        });
    }
}
