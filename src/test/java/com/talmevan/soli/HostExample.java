/*
 * Drives the launched app from a text script, one call per line. Each line that is not blank or a
 * "#" comment is split on whitespace, its first word is resolved to a class and its second to a
 * method by reflection, and the method is invoked with the remaining words converted to its
 * parameter types. After each call the main looper is drained, so posted work runs before its
 * exceptions and the messages queued in UnityPlayer.messages are printed and that list is cleared.
 * Output lines start with ">" for the command, "=" for the result, "!" for a thrown exception and
 * "<" for a message back to the game. Launch.app runs first so that UnityPlayer.currentActivity is
 * set for activity-typed arguments.
 */
package com.talmevan.soli;

import static org.junit.Assert.assertNotNull;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part: launches the app, then runs a script of the game's calls, one a line
 * ("Class method arg..."), printing each result and each message the app sends back to the game.
 * Script: -Dscript=PATH, else examples/host.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void runScript() throws Exception {
        Launch.app();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/host.txt")))) {
            // On a blank line split still yields one empty word, so w[0] never goes out of range
            // before the blank check.
            String[] w = line.trim().split("\\s+");
            if (line.trim().isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                // A method that throws lands in the catch below wrapped in
                // InvocationTargetException, and only its cause is printed; an unknown class or
                // method, or a word that does not parse as a number, ends the test instead.
                System.out.println("= " + call(w));
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            }
            for (Exception e : Launch.idle()) System.out.println("! " + e);
            for (String message : UnityPlayer.messages) System.out.println("< " + message);
            UnityPlayer.messages.clear();
        }
    }

    private static Object call(String[] w) throws Exception {
        Class<?> type = null;
        // Packages are tried in this order, so a simple name found in more than one resolves to
        // the first.
        for (String pkg : new String[] {"unnamed.", "app.webview.", "com.talmevan.soli."}) {
            try { type = Class.forName(pkg + w[0]); break; } catch (ClassNotFoundException ignored) { }
        }
        assertNotNull(w[0], type);
        Object target = null;
        // Kotlin objects expose INSTANCE and companions expose Companion; if a class has both,
        // Companion wins because it is read second.
        try { target = type.getField("INSTANCE").get(null); } catch (NoSuchFieldException ignored) { }
        try { target = type.getField("Companion").get(null); } catch (NoSuchFieldException ignored) { }
        // The type's own methods are searched first, then those of the INSTANCE or Companion
        // class; for a plain class with neither field the type is searched twice and an instance
        // method gets a null target.
        for (Class<?> c : new Class<?>[] {type, target == null ? type : target.getClass()}) {
            for (Method m : c.getMethods()) {
                // The first public method with a matching name and argument count wins, so
                // overloads with the same count are not told apart by their parameter types.
                if (!m.getName().equals(w[1]) || m.getParameterCount() != w.length - 2) continue;
                Object[] args = new Object[w.length - 2];
                Class<?>[] p = m.getParameterTypes();
                for (int i = 0; i < args.length; i++) args[i] = convert(w[i + 2], p[i]);
                return m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : target, args);
            }
        }
        throw new NoSuchMethodException(String.join(" ", w));
    }

    private static Object convert(String s, Class<?> p) {
        if (s.equals("null")) return null;
        // Any parameter that the current activity fits, such as Activity, Context or Object,
        // receives the activity whatever word was written in its slot.
        if (p.isInstance(UnityPlayer.currentActivity)) return UnityPlayer.currentActivity;
        if (p == int.class || p == Integer.class) return Integer.parseInt(s);
        if (p == long.class || p == Long.class) return Long.parseLong(s);
        if (p == float.class || p == Float.class) return Float.parseFloat(s);
        if (p == double.class || p == Double.class) return Double.parseDouble(s);
        // parseBoolean yields true only for "true" in any case; every other word becomes false.
        if (p == boolean.class || p == Boolean.class) return Boolean.parseBoolean(s);
        // Words cannot contain spaces, so the two characters backslash and s stand for a space in
        // text arguments; for example "hello\sworld" becomes "hello world".
        return s.replace("\\s", " ");
    }
}
