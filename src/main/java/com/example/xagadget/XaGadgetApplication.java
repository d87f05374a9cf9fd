/*
 * Starts the Spring Boot application, whose component scan finds the controllers in this package
 * and below.
 */
package com.example.xagadget;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class XaGadgetApplication {

    public static void main(String[] args) {
        SpringApplication.run(XaGadgetApplication.class, args);
    }

}
