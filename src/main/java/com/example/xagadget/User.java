/*
 * Serializable bean with one name field, which the tests write into the user cookie.
 */
package com.example.xagadget;

import java.io.Serializable;

public class User implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
