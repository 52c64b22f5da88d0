/*
 * Checks that ServiceLog.adicionar starts the log over once the file has reached 5 MB.
 */
package service;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;

public class ServiceLogTest {

    @Test
    public void logDeCincoMegasRecomeca() throws Exception {
        new ServiceApp().getDirConfig();
        File arquivo = new File(new ServiceApp().getPathLog());
        try (RandomAccessFile grande = new RandomAccessFile(arquivo, "rw")) {
            // 5242880 is 5 × 1024 × 1024 bytes. For the file to end under 100 bytes after one
            // short entry, adicionar must truncate it rather than append.
            grande.setLength(5242880);
        }
        new ServiceLog().adicionar("depois");
        assertTrue(arquivo.length() < 100);
    }
}
