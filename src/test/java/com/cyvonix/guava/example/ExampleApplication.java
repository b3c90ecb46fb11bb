/*
 * Starts the application, then calls a rate-limited greeting, a cached square and the cache
 * template so their effects appear on standard output before the context closes.
 */
package com.cyvonix.guava.example;

import com.cyvonix.guava.GuavaCacheTemplate;
import com.cyvonix.guava.GuavaRateLimiter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Service;

@SpringBootApplication
public class ExampleApplication {
    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        ExampleService service = context.getBean(ExampleService.class);
        // All three greet(1) calls share the limiter key greet:1, and the tests show a call past
        // the rate returning null, so later lines may print null; greet(2) uses its own key.
        for (int i = 1; i <= 3; i++)
            System.out.println("greet(1) call " + i + ": " + service.greet(1));
        System.out.println("greet(2): " + service.greet(2));
        System.out.println("square(4): " + service.square(4));
        // The second square(4) is served from the squares cache, so computing square(4) prints
        // only once.
        System.out.println("square(4) again: " + service.square(4));

        GuavaCacheTemplate template = context.getBean(GuavaCacheTemplate.class);
        template.put("example", "answer", 42);
        System.out.println("template get answer: " + template.get("example", "answer"));
        // putIfAbsent finds 42 already stored, returns it and leaves it in place; after the evict,
        // get returns null.
        System.out.println("template putIfAbsent answer: " + template.putIfAbsent("example", "answer", 0));
        template.evict("example", "answer");
        System.out.println("template get answer after evict: " + template.get("example", "answer"));
        context.close();
    }

    @Service
    public static class ExampleService {
        @GuavaRateLimiter(key = "'greet:' + #id")
        public String greet(int id) {
            return "hello " + id;
        }

        @Cacheable("squares")
        public int square(int n) {
            System.out.println("computing square(" + n + ")");
            return n * n;
        }
    }
}
