/*
 * Launches example.launch.Main in a child JVM that uses the test's java executable and class path,
 * with the given folder as its working directory. It writes the typed lines to the child's input
 * and returns the child's output and error text merged, failing the test unless the exit code is
 * 0. frame then reads a PNG that the run left under frames in that folder.
 */
package com.elralio.xaero_border_view.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Starts the example (the README's start) in its own JVM and folder, typing the given lines. */
final class ExampleRun {
    private ExampleRun() {
    }

    /** Everything the example printed and logged. */
    static String run(Path dir, String typed, String... args) throws Exception {
        // orElseThrow throws NoSuchElementException when the platform does not report the running
        // JVM's executable.
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElseThrow(),
                "-cp", System.getProperty("java.class.path"), "example.launch.Main"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing the stream right after writing gives the child end of input once the typed lines
        // are read.
        try (OutputStream in = process.getOutputStream()) {
            in.write(typed.getBytes(StandardCharsets.UTF_8));
        }
        // Output is read to the end before waitFor, so a child that prints more than the pipe can
        // hold cannot stall.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test with the whole output as the message.
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    static BufferedImage frame(Path dir, String name) throws IOException {
        // ImageIO.read gives null when no reader recognises the file.
        return ImageIO.read(dir.resolve("frames").resolve(name).toFile());
    }
}
