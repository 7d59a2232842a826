package ch.hin.cs.client.application.platforms;

import java.io.File;

/**
 * For development no fancy directory structure is needed.
 * We can just put our configuration in the 'config' sub-directory of the current directory.
 */
public class DevPlatform extends WindowsPlatform {

    @Override
    public File getHomeDirectory() {
        return new File(System.getProperty("user.dir"));
    }

    @Override
    protected String getInstallFolderName() {
        return "config";
    }

    @Override
    public File getBaseDirectory() {
        return new File(getHomeDirectory(), getInstallFolderName());
    }
}
