package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipExtractorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A downloaded effect zip with its frames in a folder is unpacked flat into the themes folder,
     * where the effect finds every frame by its pattern; the zip and dot-files are removed.
     */
    @Test
    public void effectFramesAreUnpackedWhereTheirPatternFindsThem() throws Exception {
        File zip = tmp.newFile("Flames.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Flames/"));
            for (String name : FrameSequence.FLAMES.getFrameNames()) {
                out.putNextEntry(new ZipEntry("Flames/" + name));
                out.write(name.getBytes("UTF-8"));
            }
            out.putNextEntry(new ZipEntry(".DS_Store"));
            out.write(1);
        }
        File themes = new File(tmp.getRoot(), "Themes");

        new ZipExtractor().extractZip(zip.getPath(), themes.getPath());

        assertTrue(FrameSequence.FLAMES.getFrameNames().size() == 20);
        for (String name : FrameSequence.FLAMES.getFrameNames()) {
            File frame = new File(themes, name);
            assertTrue(name, frame.isFile());
            assertArrayEquals(name.getBytes("UTF-8"), Files.readAllBytes(frame.toPath()));
        }
        assertFalse(new File(themes, ".DS_Store").exists());
        assertFalse(zip.exists());
    }
}
