/*
 * Ensures the converter executable and its twelve DLLs are in a target directory, copying each one
 * from the classpath folder "hfsql/". Files that already exist are left as they are, so repeated
 * calls only copy what is missing.
 */
package app.gustave.connector.software.common.hfsql.xml.converter.table;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.springframework.stereotype.Service;

@Service
class HfsqlTableToXmlToolDeployer {
    private static final String TOOL_FILE_NAME = "HyperFileToXml.exe";

    /**
     * Deployment happens on every call before the path is returned. Callers can therefore run the
     * returned path straight away.
     */
    Path computeHfsqlTableToXmlToolFilePath(Path directoryPath) throws IOException {
        deployHfsqlTableToXmlToolFilesIfTheyDontExist(directoryPath);
        return directoryPath.resolve(TOOL_FILE_NAME);
    }

    private void deployHfsqlTableToXmlToolFilesIfTheyDontExist(Path directoryPath) throws IOException {
        // All thirteen files must be in the same directory, because the tool is started with that
        // directory as its working directory.
        deployFile(directoryPath, TOOL_FILE_NAME);
        deployFile(directoryPath, "wd310com64.DLL");
        deployFile(directoryPath, "wd310cpl64.DLL");
        deployFile(directoryPath, "wd310hf64.DLL");
        deployFile(directoryPath, "wd310mdl64.DLL");
        deployFile(directoryPath, "wd310net4_64.DLL");
        deployFile(directoryPath, "wd310obj64.DLL");
        deployFile(directoryPath, "wd310pnt64.DLL");
        deployFile(directoryPath, "wd310sql64.DLL");
        deployFile(directoryPath, "wd310std64.DLL");
        deployFile(directoryPath, "wd310uni64.DLL");
        deployFile(directoryPath, "wd310vm64.DLL");
        deployFile(directoryPath, "wd310xml64.DLL");
    }

    private void deployFile(Path directoryPath, String fileName) throws IOException {
        Path targetFilePath = directoryPath.resolve(fileName);
        // A regular file already at the target path is never overwritten. A newer bundled version
        // therefore only takes effect after the old file is removed.
        if (!Files.isRegularFile(targetFilePath)) {
            try (InputStream toolInputStream = getClass().getClassLoader()
                    .getResourceAsStream("hfsql/" + fileName)) {
                // Copying goes straight from the classpath resource stream. The try-with-resources
                // closes that stream after the copy.
                Files.copy(toolInputStream, targetFilePath, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
