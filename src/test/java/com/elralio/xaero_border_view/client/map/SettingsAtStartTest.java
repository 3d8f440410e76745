/*
 * Checks the example's start-up reading of worldborder.properties. Saved colour and thickness must
 * show in the first minimap frame. A value that does not parse must be logged, and the default
 * colour and thickness must stay, so the next save writes those defaults back.
 */
package com.elralio.xaero_border_view.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsAtStartTest {

    private static Path write(Path dir, String text) throws Exception {
        // The relative path is resolved against the run folder, the same folder ExampleRun starts
        // the child in.
        Path file = dir.resolve("config/xaero_border_view/worldborder.properties");
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    @Test
    void colourAndThicknessSavedBeforeAreReadAtStart(@TempDir Path dir) throws Exception {
        // Colour 1, 2, 3 packs to 0xFF010203, and thickness 5 widens the edge enough to reach
        // pixel 62, x -33.
        write(dir, "colorR=1\ncolorG=2\ncolorB=3\nthickness=5\n");
        ExampleRun.run(dir, "", "border=20,0,100");

        // Thickness 5 draws the west edge 10 units wide (x = -35..-25); thickness 1 would miss this pixel.
        assertEquals(0xFF010203, ExampleRun.frame(dir, "minimap.png").getRGB(62, 128));
    }

    @Test
    void anUnreadableFileIsLoggedAndTheDefaultsStay(@TempDir Path dir) throws Exception {
        Path file = write(dir, "colorR=red\n");
        // Only a thickness command is typed, so the colour saved afterwards can only come from the
        // defaults kept after the failed read.
        String out = ExampleRun.run(dir, "/xborder thickness 2\n");

        assertTrue(out.contains("Не удалось прочитать worldborder.properties"), out);
        Properties saved = new Properties();
        try (Reader in = Files.newBufferedReader(file)) {
            saved.load(in);
        }
        // 150, 0, 110 are the default colour and 2 is the typed thickness: the bad colorR was
        // neither kept nor half applied.
        assertEquals(List.of("150", "0", "110", "2"), List.of(saved.getProperty("colorR"),
                saved.getProperty("colorG"), saved.getProperty("colorB"), saved.getProperty("thickness")));
    }
}
