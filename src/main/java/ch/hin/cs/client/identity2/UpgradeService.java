package ch.hin.cs.client.identity2;

import ch.hin.cs.client.archive.ExtractionException;
import ch.hin.cs.client.archive.ExtractorFactory;
import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.application.platform.InstallLayout;
import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.async.EventHandler;
import ch.hin.cs.client.async.ResultListener;
import ch.hin.cs.client.async.ServiceCall;
import ch.hin.cs.client.core.download.DownloadException;
import ch.hin.cs.client.core.download.DownloadListener;
import ch.hin.cs.client.core.download.FileDownloader;
import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.core.version.VersionCatalog;
import ch.hin.cs.client.core.version.VersionCatalogException;
import ch.hin.cs.client.core.version.VersionsFactory;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.upgrade.error.VersionListException;
import ch.hin.cs.client.upgrade.error.VersionUpgradeException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * This class provides service methods around version upgrade.
 */
public class UpgradeService {
    private static final Logger logger = Logger.getLogger(UpgradeService.class);

    private AsyncRunner serviceCaller;

    private FileDownloader fileDownloader;

    private VersionsFactory versionsFactory;

    private InstallLayout platformUpgrade;

    private ExtractorFactory extractorFactory;

    private Configuration configuration;

    private FileUtils fileSystemOperator;

    public UpgradeService(AsyncRunner serviceCaller, FileDownloader fileDownloader, VersionsFactory versionsFactory,
            InstallLayout platformUpgrade, ExtractorFactory extractorFactory, Configuration configuration,
            FileUtils fileSystemOperator) {
        if (serviceCaller == null) {
            throw new IllegalArgumentException("The ServiceCaller must not be 'null'!");
        }
        if (fileDownloader == null) {
            throw new IllegalArgumentException("The FileDownload must not be 'null'!");
        }
        if (versionsFactory == null) {
            throw new IllegalArgumentException("The VersionsFactory must not be 'null'!");
        }
        if (platformUpgrade == null) {
            throw new IllegalArgumentException("The PlatformUpgrade must not be 'null'!");
        }
        if (extractorFactory == null) {
            throw new IllegalArgumentException("The ExtractorFactory must not be 'null'!");
        }
        if (configuration == null) {
            throw new IllegalArgumentException("The Configuration must not be 'null'!");
        }
        if (fileSystemOperator == null) {
            throw new IllegalArgumentException("The FileSystemOperator must not be 'null'!");
        }

        this.serviceCaller = serviceCaller;
        this.platformUpgrade = platformUpgrade;
        this.fileDownloader = fileDownloader;
        this.versionsFactory = versionsFactory;
        this.extractorFactory = extractorFactory;
        this.configuration = configuration;
        this.fileSystemOperator = fileSystemOperator;
    }

    /**
     * Download the upgrade installer.
     * <p>
     * The download is performed asynchronously in a background thread.
     *
     * @param listener the callback that gets informed about progress events and the operation's result.
     */
    public void downloadInstallerAsync(final Version version,
                                       ResultListener<File, VersionUpgradeException> listener) {
        serviceCaller.runService(new ServiceCall<File, DownloadEvent, VersionUpgradeException>() {
            @Override
            public File call(EventHandler<DownloadEvent> handler) throws VersionUpgradeException {
                return downloadInstaller(handler, version);
            }
        }, listener);
    }

    /**
     * Download and extract the upgrade archive.
     * <p>
     * The download is performed asynchronously in a background thread.
     *
     * @param listener the callback that gets informed about progress events and the operation's result.
     */
    public void downloadArchiveAsync(final Version version,
                                     ResultListener<Void, VersionUpgradeException> listener) {
        serviceCaller.runService(new ServiceCall<Void, DownloadEvent, VersionUpgradeException>() {
            @Override
            public Void call(EventHandler<DownloadEvent> handler) throws VersionUpgradeException {
                downloadAndExtractArchive(handler, version);
                return null;
            }
        }, listener);
    }

    /**
     * Load the list of available versions and prepare it for use in the client.
     */
    public SettingsHolder listAvailableVersions(String currentVersion) throws VersionListException {
        SettingsHolder versionList = new SettingsHolder();

        try {
            VersionCatalog catalog = versionsFactory.getVersionCatalog();
            Version current = catalog.getVersion(currentVersion);
            if (current == null) {
                logger.warn("The current version is unknown!");
                current = new Version();
                current.setVersion(currentVersion);
            }
            versionList.setVersion(current);

            boolean hasForced = false;
            for (Version version : catalog.getVersions()) {
                if (isNewerVersion(current, version)) {
                    if (hasForced) {
                        version.setForceInstall(true);
                    } else {
                        if (version.isForceInstall()) {
                            hasForced = true;
                        }
                    }
                }

                if (isOfferable(current, version)) {
                    versionList.addVersion(version);
                }
            }
        } catch (VersionCatalogException e) {
            throw new VersionListException("Could not load the available versions!", e);
        }

        return versionList;
    }

    /**
     * Load the list of available versions and prepare it for use in the client.
     *
     * @param listener the callback that gets the operation's result.
     */
    public void listAvailableVersionsAsync(final String currentVersion,
            ResultListener<SettingsHolder, VersionListException> listener) {
        serviceCaller.runService(new ServiceCall<SettingsHolder, DownloadEvent, VersionListException>() {
            @Override
            public SettingsHolder call(EventHandler<DownloadEvent> handler) throws VersionListException {
                return listAvailableVersions(currentVersion);
            }
        }, listener);
    }

    /**
     * Build the URL to get the requested file.
     *
     * @param base the base part of the URL; a trailing slash is added if missing.
     * @param fileName the file name that completes the URL.
     * @return the built URL.
     * @throws MalformedURLException if the built URL cannot be parsed.
     */
    private URL buildUrl(URL base, String fileName) throws MalformedURLException {
        String externalForm = base.toExternalForm();
        if (!externalForm.endsWith("/")) {
            externalForm += "/";
        }

        return new URL(externalForm + fileName);
    }

    /**
     * Remove all TAR files in the given extraction target directory.
     */
    private void removeTarFiles(File directory) {
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override public boolean accept(final File dir, final String name) {
                if (dir.getAbsolutePath().equals(directory.getAbsolutePath()) && name.endsWith(".tar")) {
                    return true;
                }
                return false;
            }
        });

        for (File tarFile : files) {
            if (!fileSystemOperator.deleteFile(tarFile)) {
                logger.warn(MessageFormat.format("Can''t delete the TAR file {0}!", tarFile.getAbsolutePath()));
            }
        }
    }

    /**
     * Download an installer to a version-specific directory.
     *
     * @param version the version for which the installer shall be downloaded.
     * @throws IllegalArgumentException if the given version is 'null'.
     * @throws VersionUpgradeException if the upgrade fails.
     * @return the downloaded file.
     */
    private File downloadInstaller(EventHandler<DownloadEvent> handler, Version version)
            throws VersionUpgradeException {
        if (version == null) {
            throw new IllegalArgumentException("The Version must not be 'null'!");
        }

        reportProgress(handler, new DownloadEvent(DownloadEvent.DownloadState.BEFORE_DOWNLOAD));

        File targetDir = platformUpgrade.getVersionDirectory(version);
        String installerFileLocation = platformUpgrade.getInstallerName(version);

        File targetFile;

        fileSystemOperator.createDirectories(targetDir);

        if (fileSystemOperator.isWritableFile(targetDir)) {
            try {
                URL installerDownloadURL = buildUrl(version.getInstallerUrl(), installerFileLocation);
                DownloadProgressListener downloadListener = new DownloadProgressListener(handler);
                targetFile = fileDownloader.download(installerDownloadURL, targetDir, installerFileLocation,
                        downloadListener);

                reportProgress(handler, new DownloadEvent(DownloadEvent.DownloadState.AFTER_DOWNLOAD));
            } catch (DownloadException e) {
                throw new VersionUpgradeException(version, e.getMessage(), e);
            } catch (MalformedURLException e) {
                throw new VersionUpgradeException(version, e.getMessage(), e);
            }
        } else {
            throw new VersionUpgradeException(version, MessageFormat.format(
                    "Can not download the installer to location {0}!", targetDir.getAbsolutePath()));
        }

        return targetFile;
    }

    /**
     * Download and extract an upgrade archive to a version-specific directory.
     *
     * @param version the version for which the archive shall be downloaded.
     * @throws IllegalArgumentException if the given version is 'null' or has the <code>forceInstall</code> flag set.
     * @throws VersionUpgradeException if the upgrade fails.
     * @return the folder to which the archive was downloaded.
     */
    private File downloadAndExtractArchive(EventHandler<DownloadEvent> handler, Version version)
            throws VersionUpgradeException {
        if (version == null) {
            throw new IllegalArgumentException("The Version must not be 'null'!");
        }

        if (version.isForceInstall()) {
            throw new IllegalArgumentException("The Version has the forceInstall flag set and hence must be "
                    + "downloaded as an installer.");
        }

        reportProgress(handler, new DownloadEvent(DownloadEvent.DownloadState.BEFORE_DOWNLOAD));

        File targetDir = platformUpgrade.getTargetDirectory(version);
        String archiveFileName = platformUpgrade.getArchiveName(version);

        File downloadedArchive;

        fileSystemOperator.createDirectories(targetDir);
        if (fileSystemOperator.isWritableFile(targetDir)) {
            try {
                URL archiveDownloadURL = buildUrl(version.getArchiveUrl(), archiveFileName);
                DownloadProgressListener downloadListener = new DownloadProgressListener(handler);
                downloadedArchive = fileDownloader.download(archiveDownloadURL, targetDir, archiveFileName,
                        downloadListener);

                reportProgress(handler, new DownloadEvent(DownloadEvent.DownloadState.AFTER_DOWNLOAD));
            } catch (DownloadException e) {
                throw new VersionUpgradeException(version, e.getMessage(), e);
            } catch (MalformedURLException e) {
                throw new VersionUpgradeException(version, e.getMessage(), e);
            }
        } else {
            throw new VersionUpgradeException(version, MessageFormat.format(
                    "Can not download and extract the upgrade archive to location {0}!", targetDir.getAbsolutePath()));
        }

        try {
            extractArchive(downloadedArchive, targetDir);
            removeTarFiles(targetDir);

            if (!fileSystemOperator.deleteFile(downloadedArchive)) {
                logger.warn("Failed to delete the archive file " + downloadedArchive);
            }

            copyBasedirProperties(version);
            platformUpgrade.migrateLegacyConfig(version);
        } catch (ExtractionException e) {
            throw new VersionUpgradeException(version, e.getMessage(), e);
        } catch (IOException e) {
            throw new VersionUpgradeException(version, e.getMessage(), e);
        }

        return targetDir;
    }

    private void copyBasedirProperties(Version version) throws IOException {
        File contentDirectory = new File(configuration.getString("content.directory.path"));
        File payloadDirectory = platformUpgrade.getPayloadFile(version);

        File source = new File(contentDirectory, "hinclient.basedir.properties");
        File target = new File(payloadDirectory, "hinclient.basedir.properties");

        fileSystemOperator.copyFile(source, target);
    }

    /**
     * Extract the download upgrade archive.
     *
     * @param downloadedArchive the file to extract.
     * @param targetDir the folder to which the files shall be extracted.
     * @throws ExtractionException if the extraction fails.
     */
    private void extractArchive(File downloadedArchive, File targetDir) throws ExtractionException {
        extractorFactory.createExtractor(downloadedArchive).extract(downloadedArchive, targetDir);
    }

    /**
     * Whether the second version is newer than the last known version.
     */
    private boolean isNewerVersion(Version current, Version version) {
        return version.getVersionNumber().compareTo(current.getVersionNumber()) > 0;
    }

    /**
     * Whether the second version is newer than the given version and is not before or later than the given dates.
     */
    private boolean isOfferable(Version current, Version version) {
        if (version.getVersionNumber().compareTo(current.getVersionNumber()) <= 0) {
            return false;
        }

        Calendar now = Calendar.getInstance();
        if (version.getValidity() != null && now.before(version.getValidity().getDate())) {
            return false;
        } else if (version.getUpgradeValidity() != null && now.after(version.getUpgradeValidity().getDate())) {
            return false;
        } else if (version.getCurrentValidity() != null && now.after(version.getCurrentValidity().getDate())) {
            return false;
        }
        return true;
    }

    private void reportProgress(EventHandler<DownloadEvent> handler, DownloadEvent event) {
        if (handler == null) {
            return;
        }
        handler.handle(event);
    }

    /**
     * Adapter for the DownloadListener that sends DownloadEvents to an EventHandler.
     */
    private static class DownloadProgressListener implements DownloadListener {
        private EventHandler<DownloadEvent> reporter;

        public DownloadProgressListener(EventHandler<DownloadEvent> reporter) {
            this.reporter = reporter;
        }

        @Override
        public void onProgress(int progressInPercent) {
            if (reporter != null) {
                reporter.handle(new DownloadEvent(progressInPercent));
            }
        }

        @Override
        public void onUnknownProgress() {
            if (reporter != null) {
                reporter.handle(new DownloadEvent(-1));
            }
        }
    }
}
