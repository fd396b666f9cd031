// Stand-in for the portrait analytics library's user portrait; no such service is reachable here.
package com.quettra.portraitlib;

import java.util.List;

/**
 * Stand-in: the user portrait fields the app reads. The stand-in never builds one.
 */
public class Portrait {
    public Interests interests;
    public List<String> personas;
    public Basics basics;

    public static class Interests {
        public Brands brands;
        public List<String> categories;
        public List<String> interests;
    }

    public static class Brands {
        public List<String> strong;
        public List<String> medium;
        public List<String> weak;
    }

    public static class Basics {
        public String age;
        public List<String> lifeStages;
        public String gender;
    }
}
