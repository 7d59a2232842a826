/*
 * Assembles and starts the client application. It builds a layered configuration from a chain of
 * property files. It registers every service it creates in the global ServiceLocator, wires the
 * HTTP, SMTP, POP3 and IMAP proxies to the authentication and identity services, then schedules
 * the periodic checks and starts the component group. Methods share state only through the
 * ServiceLocator and the components list, and most look up earlier services with getService, which
 * throws if they are missing. A driver must therefore call them in order: createEnvironment and
 * loadConfiguration, registerCoreServices, registerComponents, registerWebServices,
 * registerUpdateServices, registerIdentityServices, registerChecks, then startComponents.
 * Subclasses supply the identity registry, credential store, deployment name and UI hooks.
 */
package ch.hin.cs.client.application.startup;

import ch.hin.common.exception.ApplicationRuntimeException;
import ch.hin.common.exception.NotificationException;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.auth.DelegatingAuthenticationManager;
import ch.hin.cs.client.auth.KeyStoreAuthenticator;
import ch.hin.cs.client.auth.SessionTimeoutJob;
import ch.hin.cs.client.auth.SslSocketFactoryServiceImpl;
import ch.hin.cs.client.auth.UserCredentialProvider;
import ch.hin.cs.client.platform.proxy.ProxySettingsComponent;
import ch.hin.cs.client.platform.proxy.ProxySettingsManager;
import ch.hin.cs.client.platform.proxy.ProxySettingsRestorer;
import ch.hin.cs.client.platform.proxy.ProxySettingsStorage;
import ch.hin.cs.client.status.ConnectionState;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.status.SecureAccessChecker;
import ch.hin.cs.client.status.StatusListenerAdapter;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.application.platform.ShutdownHooks;
import ch.hin.cs.client.application.platforms.PlatformFactory;
import ch.hin.cs.client.archive.ExtractorFactory;
import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.archive.ProcessRunner;
import ch.hin.cs.client.async.AsyncRunnerProvider;
import ch.hin.cs.client.async.NamedThreadPoolExecutor;
import ch.hin.cs.client.check.ActiveIdentityCheck;
import ch.hin.cs.client.check.Check;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.check.ConnectivityCheck;
import ch.hin.cs.client.check.ConnectivityWatcher;
import ch.hin.cs.client.check.InfoCheck;
import ch.hin.cs.client.check.ServicesCheck;
import ch.hin.cs.client.check.VersionCheck;
import ch.hin.cs.client.check.VersionSource;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.core.service.ComponentException;
import ch.hin.cs.client.core.service.ComponentGroup;
import ch.hin.cs.client.core.service.ComponentGroupStarter;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.NotifierStarter;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.core.service.ShutdownHandlerImpl;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.config.LayeredConfiguration;
import ch.hin.cs.client.config.ManagedConfiguration;
import ch.hin.cs.client.config.exception.ConfigurationException;
import ch.hin.cs.client.config.impl.PropertiesConfiguration;
import ch.hin.cs.client.config.impl.TerminalServerConfiguration;
import ch.hin.cs.client.connection.ConnectionFactory;
import ch.hin.cs.client.connection.ConnectionProvider;
import ch.hin.cs.client.connection.proxy.ProxyConnector;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.info.HttpInfoProvider;
import ch.hin.cs.client.info.InfoProvider;
import ch.hin.cs.client.core.mail.Mailer;
import ch.hin.cs.client.core.download.FileDownloader;
import ch.hin.cs.client.proxy.ProxySocketServer;
import ch.hin.cs.client.proxy.AuthenticatedProxyFactory;
import ch.hin.cs.client.passphrase.PassphraseExpiryPolicy;
import ch.hin.cs.client.passphrase.PassphrasePolicy;
import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.passphrase.PassphraseStrengthChecker;
import ch.hin.cs.client.proxy.ProxyConfiguration;
import ch.hin.cs.client.proxy.ProxyConfigurationImpl;
import ch.hin.cs.client.proxy.HttpProxyHandler;
import ch.hin.cs.client.proxy.HttpProxyHandlerImpl;
import ch.hin.cs.client.errorpage.ProxyErrorPages;
import ch.hin.cs.client.proxy.ProxyRouter;
import ch.hin.cs.client.cookie.SsoCookieStore;
import ch.hin.cs.client.errorpage.ErrorPageFactory;
import ch.hin.cs.client.mailentry.relay.ByeErrorResponder;
import ch.hin.cs.client.mailentry.relay.ErrResponder;
import ch.hin.cs.client.mailentry.relay.MailEntryConnectionFactory;
import ch.hin.cs.client.mailentry.relay.MailSessionFactory;
import ch.hin.cs.client.mailentry.relay.RejectingResponder;
import ch.hin.cs.client.proxy.ProxySelectorFactory;
import ch.hin.cs.client.whitelist.WhiteListLoader;
import ch.hin.cs.client.whitelist.WhiteListProvider;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.security.RandomSource;
import ch.hin.cs.client.security.factory.SecurityFactory;
import ch.hin.cs.client.security.impl.SeedGenerator;
import ch.hin.cs.client.usage.UsageStatistics;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.core.version.VersionProvider;
import ch.hin.cs.client.core.version.VersionsFactory;
import ch.hin.cs.client.core.version.VersionsFactoryImpl;
import ch.hin.cs.client.clientapi.ClientApiServer;
import ch.hin.cs.client.core.LogoffListener;
import ch.hin.cs.client.core.loader.ac2.HostMatcherLoader;
import ch.hin.cs.client.core.loader.ac2.HostMatcherPair;
import ch.hin.cs.client.core.loader.ac2.HostMatcherSlot;
import ch.hin.cs.client.core.loader.client.ClientMatcherLoader;
import ch.hin.cs.client.core.loader.client.ClientMatcherPair;
import ch.hin.cs.client.core.loader.client.ClientMatcherSlot;
import ch.hin.cs.client.core.loader.settings.SettingsLoader;
import ch.hin.cs.client.core.loader.settings.SettingsProvider;
import ch.hin.cs.client.core.loader.settings.SettingsSlot;
import ch.hin.cs.client.core.loader.useragent.UserAgentFilterProvider;
import ch.hin.cs.client.core.loader.useragent.UserAgentFilterSlot;
import ch.hin.cs.client.core.loader.useragent.UserAgentLoader;
import ch.hin.cs.client.environment.Environment;
import ch.hin.cs.client.environment.PlatformEnvironment;
import ch.hin.cs.client.identity2.CertificateAuthenticator;
import ch.hin.cs.client.identity2.CertificateStatusChecker;
import ch.hin.cs.client.identity2.IdentityRegistrar;
import ch.hin.cs.client.identity2.RestrictedCertificateRenewer;
import ch.hin.cs.client.identity2.UpgradeService;
import ch.hin.cs.client.smartcard.SmartcardManager;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.server.service.certificate.CertificateService;
import ch.hin.cs.server.service.certificate.CertificateServiceClient;
import ch.hin.cs.server.service.certificate.CertificateValidityChecker;
import ch.hin.cs.server.service.identity.IdentityService;
import ch.hin.cs.server.service.identity.IdentityServiceClient;
import ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateService;
import ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateServiceClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ProxySelector;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public abstract class BaseApplicationStarter
{
    /**
     * One log4j logger for the class; fatalError also logs through it at fatal level before the
     * process exits.
     */
    private static final Logger logger = Logger.getLogger(BaseApplicationStarter.class);

    /**
     * Filled only by registerComponents with the proxy settings components and read by
     * startComponents, which puts them at the front of the started group; it stays empty if
     * startComponents runs first.
     */
    private Collection<Component> components = new ArrayList<>();

    /**
     * Pre-initialize environment and register base services
     */
    public void initialize()
    {
        // Registered first because createProxySettingsComponents later fetches ShutdownHooks by
        // class and adds one shutdown handler per proxy settings manager.
        registerServiceInstance(new ShutdownHooks());
    }

    public Platform createEnvironment()
    {
        // Registered because registerPasswordPolicy and registerWebServices fetch Platform from
        // the registry.
        return registerService(Platform.class, new PlatformFactory().createPlatform());
    }

    /**
     * The directory is ensured before the file because createEmptyFile opens a FileOutputStream
     * inside it, which fails when the parent directory does not exist.
     */
    public void prepare(File dataDir) {
        ensureDataDir(dataDir);
        ensureConfigFile(dataDir);
    }

    private void ensureConfigFile(File dataDir) {
        // Only missing files are created, so an existing hinclient.properties is left untouched
        // and its content survives every start.
        File configFile = new File(dataDir, "hinclient.properties");
        if (configFile.exists()) {
            logger.debug("Application configuration file exists");
        } else {
            logger.info("Creating empty application configuration file");
            createEmptyFile(configFile);
        }
    }

    private void ensureDataDir(File dataDir) {
        if (dataDir.exists()) {
            logger.debug("HIN App Data Dir exists");
        } else {
            logger.info("Creating HIN App Data Dir");

            // mkdirs also creates missing parent directories; a false result here means the
            // directory still does not exist, and fatalError ends the process with exit status 1.
            if (!dataDir.mkdirs()) {
                fatalError(Messages.getMessage("ApplicationStarter.errorAppDataDirCouldNotBeCreated") + dataDir.getAbsolutePath(), new IOException(
                        "Cannot create HIN App Data Dir"));
            }
        }
    }

    private void createEmptyFile(File file) {
        try {
            // Opening a FileOutputStream creates a zero-length file, and closing it at once
            // releases the handle; no bytes are written.
            new FileOutputStream(file).close();
        } catch (IOException e) {
            fatalError(Messages.formatMessage("ApplicationStarter.errorFileCouldNotBeCreated", file.getAbsolutePath()), e);
        }
    }

    /**
     * @param loaderConfig
     *            The base configuration with command line arguments
     * @return The configuration object with application info
     */
    public LayeredConfiguration loadConfiguration(Platform platform, Configuration loaderConfig)
    {
        // Starts from the loader configuration and stacks the system, optional base directory,
        // admin and config property files on it, each read failure being fatal.
        LayeredConfiguration configuration = buildConfiguration(loaderConfig);

        // Register the mail service on the basic loader configuration because
        // we need to send emails in case the terminal server configuration
        // does not contain ports for a username.
        registerMailService(configuration);

        // A failure in the terminal server file is turned into InitializationException by
        // readTerminalServerConfig instead of an immediate fatalError, so this catch can still
        // load the application file, honour the autostart option and mail the administrator before
        // quitting.
        try
        {
            configuration = loadTerminalServerConfig(configuration);
        }
        catch (InitializationException initializationException)
        {
            // The assignment in the try never happened, so this layer is stacked on the
            // configuration without any terminal server layer.
            configuration = loadApplicationConfiguration(platform, configuration);
            // The same configuration is passed twice, so quitIfAutostartDisabled and
            // autostart.active are both read from it; exit status 2 here ends the process before
            // any mail is sent.
            checkAutostart( configuration, configuration );

            String username = System.getProperty( "user.name" );
            // Falls back to "?" when the local host name cannot be resolved, so the mail subject
            // and body are always formatted.
            String hostname = localHostName();
            String exceptionMessage = initializationException.getLocalizedMessage();
            try
            {
                getService( Mailer.class ).sendMail( Messages.formatMessage(
                    "BaseClientInitializer.terminalServerConfiguration.mail.subject",
                    username,
                    hostname,
                    exceptionMessage ), Messages.formatMessage(
                    "BaseClientInitializer.terminalServerConfiguration.mail.message",
                    username,
                    hostname,
                    exceptionMessage ) );
            }
            catch (NotificationException e)
            {
                // A failed notification is only logged, so the fatal error below is still reported
                // to the user.
                logger.error( "Could not send email that the terminal server configuration does not contain ports for user: " + username, e );
            }

            // fatalError calls System.exit(1), so the code after this catch runs only when the
            // terminal server configuration loaded or was skipped.
            fatalError(Messages.getMessage("ApplicationStarter.errorTerminalServerConfiguration"), initializationException);
        }

        // On success the application file becomes the topmost layer above the terminal server
        // layer, and the subclass hook may then wrap the result before it is registered.
        LayeredConfiguration extendedConfiguration = decorateConfiguration(loadApplicationConfiguration( platform, configuration ));
        // Registered under the Configuration interface; registerChecks later fetches it by that
        // type for VersionCheck and ProxyConnector.
        return registerService( Configuration.class, extendedConfiguration );
    }

    /**
     * Hook for subclasses: receives the fully layered configuration and returns the one that is
     * registered; the default returns it unchanged.
     */
    protected LayeredConfiguration decorateConfiguration( LayeredConfiguration configuration )
    {
        return configuration;
    }

    /**
     * Register a mail service in the service registry so we can use it later. The login configuration
     * must contain keys for admin.mailserver.smtp.host and admin.mailserver.smtp.port.
     *
     * @param loaderConfiguration
     *            the login configuration
     */
    private void registerMailService(Configuration loaderConfiguration)
    {
        // Reads the host and port from the loader chain built so far, before any terminal server
        // or application layer exists, so these keys must come from the loader, system, base
        // directory, admin or config files.
        registerServiceInstance( new Mailer(
                loaderConfiguration.getString("admin.mailserver.smtp.host"),
                loaderConfiguration.getInt("admin.mailserver.smtp.port"),
                loaderConfiguration.getString("admin.email"),
                loaderConfiguration.getString("email.sender")));
    }

    /**
     * Each file becomes a new LayeredConfiguration wrapping the chain built so far, in the order
     * loader, system, base directory, admin, config; only the last layer is built with the final
     * flag true.
     */
    private LayeredConfiguration buildConfiguration( Configuration loaderConfig)
    {
        // The innermost layer wraps only the command line loader configuration.
        LayeredConfiguration configuration = new LayeredConfiguration( loaderConfig, false, false );

        //System configuration
        Configuration configuration2 = new PropertiesConfiguration( "hinclient.system.properties" );
        logger.debug("Loading system properties");
        readConfig( configuration2, Messages.getMessage(
            "ApplicationStarter.errorCannotReadSystemConfig" ) );
        configuration = new LayeredConfiguration( configuration2, configuration, false, false );

        //BaseDir configuration
        if (new File("hinclient.basedir.properties").exists())
        {
            PropertiesConfiguration configuration3 = new PropertiesConfiguration( "hinclient.basedir.properties" );
            logger.debug( "Loading base directory properties" );
            readConfig( configuration3, Messages.getMessage(
                    "ApplicationStarter.errorCannotReadBaseDirConfig" ) );
            configuration = new LayeredConfiguration( configuration3, configuration, false, false );
        }

        //Admin configuration
        String filename = resolvePath( configuration, "hinclient.admin.properties");
        PropertiesConfiguration configuration5 = new PropertiesConfiguration( filename );
        logger.debug( "Loading admin properties" );
        readConfig(configuration5, Messages.getMessage(
                "ApplicationStarter.errorCannotReadAdminConfig" ));
        configuration = new LayeredConfiguration( configuration5, configuration, false, false );

        //"Normal" config
        String filename2 = resolvePath( configuration, "hinclient.config.properties");
        Configuration configuration6 = new PropertiesConfiguration( filename2 );
        logger.debug("Loading config properties");
        // This reuses the system configuration error message, so a failure to read the config file
        // is reported with the same text as the system file.
        readConfig( configuration6, Messages.getMessage(
            "ApplicationStarter.errorCannotReadSystemConfig" ) );
        configuration = new LayeredConfiguration( configuration6, configuration, false, true );
        return configuration;
    }

    /**
     * Joins the file name to content.directory.path, except that "." keeps the bare name. For
     * example "/opt/client" and "hinclient.admin.properties" give
     * "/opt/client/hinclient.admin.properties", while "." gives "hinclient.admin.properties".
     */
    private static String resolvePath(Configuration configuration, String configurationFileName) {
        String contentDirectoryPath = configuration.getString( "content.directory.path" );
        File file;
        if (".".equals( contentDirectoryPath ))
        {
            file = new File( configurationFileName );
        }
        else
        {
            // With a null content.directory.path the File(String, String) constructor treats the
            // child as a plain path, giving the same result as the "." branch.
            file = new File( contentDirectoryPath, configurationFileName );
        }
        return file.getPath();
    }

    private LayeredConfiguration loadApplicationConfiguration( Platform platform, LayeredConfiguration configuration)
    {
        // Read from the platform's install location; this is the same file name that prepare
        // creates empty in the data directory.
        File configFile = platform.getInstallFile( "hinclient.properties" );
        logger.debug("Loading application configuration from " + configFile);
        Configuration configuration7 = new PropertiesConfiguration(configFile.getAbsolutePath());
        readConfig( configuration7, Messages.getMessage( "ApplicationStarter.errorCannotReadConfigFile" ) );
        // Unlike the other layers, this one is built with both flags true.
        configuration = new LayeredConfiguration( configuration7, configuration, true, true );
        return configuration;
    }

    private LayeredConfiguration loadTerminalServerConfig( LayeredConfiguration configuration)
    {
        LayeredConfiguration loadedConfiguration = configuration;
        // A missing or empty terminalserver.portsfile key skips the layer and returns the input
        // unchanged.
        String portsFile = loadedConfiguration.getString( "terminalserver.portsfile" );
        if (portsFile != null && portsFile.length() > 0)
        {
            logger.debug("Loading terminal server configuration from " + portsFile);
            Configuration configuration2 = new PropertiesConfiguration(portsFile);
            // The ports file is wrapped together with the operating system user name, so its
            // values are read for the user who runs the client.
            Configuration configuration3 = new TerminalServerConfiguration( configuration2,
                System.getProperty( "user.name" ) );
            readTerminalServerConfig( configuration3 );
            // The terminal server layer sits directly above the base chain and below the
            // application layer added later.
            loadedConfiguration = new LayeredConfiguration( configuration3, loadedConfiguration, false, false );
        }
        else
        {
            logger.debug("Skipping loading terminal server configuration");
        }
        return loadedConfiguration;
    }

    /**
     * Any load failure is fatal: fatalError exits, so callers may assume the configuration is
     * loaded when this returns.
     */
    private void readConfig(Configuration configuration, String internationalizedMessage) {
        try {
            configuration.load();
        } catch (ConfigurationException e) {
            fatalError(internationalizedMessage, e);
        }
    }

    private void readTerminalServerConfig(Configuration configuration) {
        try {
            configuration.load();
        } catch (ConfigurationException e) {
            // Keeps the original exception as the cause and its localized message as the text,
            // which loadConfiguration puts into the administrator mail.
            throw new InitializationException(e.getLocalizedMessage(), e);
        }
    }

    private String localHostName()
    {
        String hostname;
        try
        {
            // UnknownHostException is a subclass of IOException, so an unresolvable local name is
            // caught below.
            hostname = InetAddress.getLocalHost().getHostName();
        }
        catch( IOException inner )
        {
            String unknownHostname = "?";
            hostname = unknownHostname;
        }
        return hostname;
    }


    /**
     * Exits with status 2 only when the loader sets quitIfAutostartDisabled and the configuration
     * sets autostart.active to false; all other combinations return normally.
     */
    public void checkAutostart( Configuration loaderConfig, LayeredConfiguration configuration )
    {
        if( loaderConfig.getBoolean( "quitIfAutostartDisabled" ) && !configuration.getBoolean( "autostart.active" ) )
        {
            logger.info( "Quitting because option quitIfAutostartDisabled was provided and autostart is disabled." );
            System.exit( 2 );
        }
    }

    public void applyLanguage(Configuration loaderConfig)
    {
        // Use the configured language, if one is set
        String language = loaderConfig.getString("language", null);
        if (language != null)
            Messages.setLocale(new Locale(language));
    }


    public abstract void onAfterStart( Platform platform, Configuration configuration );

    /**
     * Registers the core services in the {@link ServiceLocator}.
     */
    public void registerCoreServices(Platform platform, Configuration configuration)
    {
        // Runs first so DesktopOpener is registered; the default onBeforeStart registers it from
        // platform.createDesktop().
        onBeforeStart( platform );

        /*
         * Low level core services.
         */
        registerServiceInstance(new ProcessRunner());
        registerServiceInstance( new UsageStatistics() );

        // Requires a Notifier registered before this call; getService throws
        // ApplicationRuntimeException otherwise. ProcessRunner comes from the line just above.
        registerService(ShutdownHandler.class, new ShutdownHandlerImpl( configuration,
                platform.getLauncherPath(), platform.getAdminLauncherName(),
                getService( Notifier.class ), getService( ProcessRunner.class ),
                platform.createDesktop() ));

        // Registers ConfigurationService, which addClientHeaders and registerChecks read for the
        // client version.
        registerVersion( configuration );
        registerPasswordPolicy(configuration);

        // Must register IdentityRegistry: registerPassphraseValidator below fetches it and throws
        // if it is absent.
        initIdentityRegistry(platform, configuration);

        registerProxyThreads( configuration );

        /*
         * Passphrase policy and authentication model.
         */
        registerPassphraseValidator();

        registerKeyServices();

        /*
         *  Additional core services
         */
        registerService(ProxyConfiguration.class, new ProxyConfigurationImpl( configuration ));
        registerServiceInstance(new AsyncRunnerProvider());
        // The true flag makes this a daemon timer, so its thread does not keep the JVM alive;
        // startUpdateTimer schedules on it.
        registerServiceInstance(new Timer( true ));

        // Reads ProxyConfiguration, registered two lines above, so these two lines must keep this
        // order.
        registerServiceInstance(new ProxySelectorFactory(getService(ProxyConfiguration.class)));
    }

    /**
     * Overridable hook run at the start of registerCoreServices; an override that skips this
     * registration breaks registerSessionEvents, which fetches DesktopOpener.
     */
    protected void onBeforeStart(Platform platform)
    {
        registerService(DesktopOpener.class, platform.createDesktop());
    }

    private void registerVersion(Configuration configuration)
    {
        // Both objects are registered under their runtime classes, so lookups by VersionProvider
        // and ConfigurationService find them only when those are their exact types.
        VersionProvider versionProvider = registerServiceInstance( new VersionProvider(configuration) );
        logger.info( "HIN Client Version " + versionProvider.getConfigurationService().getValue() );
        registerServiceInstance( versionProvider.getConfigurationService() );
    }


    private void registerPasswordPolicy(Configuration configuration)
    {
        // Rules: the constructor gets 10, and at least one lowercase letter, one uppercase letter
        // and one digit are required, with no symbol required.
        PassphraseStrengthChecker passphraseStrengthChecker = new PassphraseStrengthChecker( 10 );
        passphraseStrengthChecker.setMinLowerCount( 1 );
        passphraseStrengthChecker.setMinUpperCount( 1 );
        passphraseStrengthChecker.setMinDigitCount( 1 );
        passphraseStrengthChecker.setMinSymbolCount( 0 );
        registerService( PassphraseRule.class, passphraseStrengthChecker );

        // Fetches Platform, so createEnvironment must have run first.
        File policyFile = getService( Platform.class ).getInstallFile( ".password-policy-data" );
        // The expiry policy wraps the strength checker and keeps its data in .password-policy-data
        // under the install location.
        PassphraseExpiryPolicy passphrasePolicy = new PassphraseExpiryPolicy( passphraseStrengthChecker, policyFile );
        registerService( PassphrasePolicy.class, passphrasePolicy );
    }

    protected abstract void initIdentityRegistry(Platform platform, Configuration configuration);

    /**
     * Each pool gets its own subclass because registerServiceInstance keys by runtime class. Eight
     * distinct types give eight registry entries, fetched later by, for example,
     * getService(HttpProxyHandlerThread.class); with plain NamedThreadPoolExecutor instances each
     * registration would replace the previous one.
     */
    private void registerProxyThreads(Configuration configuration)
    {
        // The HTTP pools take a core and a maximum thread count, while the mail pools below take
        // one count each.
        registerServiceInstance(new HttpProxyServerThread(
                configuration.getInt("hinclient.httpproxy.core.serverthreads"),
                configuration.getInt("hinclient.httpproxy.max.serverthreads")));
        registerServiceInstance(new HttpProxyHandlerThread(
                configuration.getInt("hinclient.httpproxy.core.handlerthreads"),
                configuration.getInt("hinclient.httpproxy.max.handlerthreads")));
        registerServiceInstance(new SmtpProxyServerThread(
                configuration.getInt("hinclient.smtpproxy.serverthreads")));
        registerServiceInstance(new SmtpProxyHandlerThread(
                configuration.getInt("hinclient.smtpproxy.handlerthreads")));

        registerServiceInstance(new Pop3ProxyServerThread(
                configuration.getInt("hinclient.pop3proxy.serverthreads")));
        registerServiceInstance(new Pop3ProxyHandlerThread(
                configuration.getInt("hinclient.pop3proxy.handlerthreads")));

        registerServiceInstance(new ImapProxyServerThread(
                configuration.getInt("hinclient.imapproxy.serverthreads")));
        registerServiceInstance(new ImapProxyHandlerThread(
                configuration.getInt("hinclient.imapproxy.handlerthreads")));

        // The only pool registered under the plain NamedThreadPoolExecutor class.
        registerServiceInstance(new NamedThreadPoolExecutor("AsyncThread"));
    }

    /**
     * Inner (non-static) subclass that exists only to give the HTTP accept pool a registry key of
     * its own and a fixed thread name.
     */
    final class HttpProxyServerThread extends NamedThreadPoolExecutor {

        HttpProxyServerThread(int coreThreads, int maxThreads) {
            super("HttpProxyServerThread", coreThreads, maxThreads);
        }
    }

    final class HttpProxyHandlerThread extends NamedThreadPoolExecutor {

        /**
         * Pool the ProxyRouter uses for HTTP request handling, separate from the server pool
         * above.
         */
        HttpProxyHandlerThread( int coreThreads, int maxThreads ) {
            super("HttpProxyHandlerThread", coreThreads, maxThreads);
        }
    }

    final class SmtpProxyServerThread extends NamedThreadPoolExecutor {

        SmtpProxyServerThread(int threadCount) {
            super("SmtpProxyServerThread", threadCount);
        }
    }

    final class SmtpProxyHandlerThread extends NamedThreadPoolExecutor {

        SmtpProxyHandlerThread(int threadCount) {
            super("SmtpProxyHandlerThread", threadCount);
        }
    }

    final class Pop3ProxyServerThread extends NamedThreadPoolExecutor {

        Pop3ProxyServerThread(int threadCount) {
            super("Pop3ProxyServerThread", threadCount);
        }
    }

    final class ImapProxyServerThread extends NamedThreadPoolExecutor {

        ImapProxyServerThread(int threadCount) {
            super("ImapProxyServerThread", threadCount);
        }
    }

    final class Pop3ProxyHandlerThread extends NamedThreadPoolExecutor {

        Pop3ProxyHandlerThread(int threadCount) {
            super("Pop3ProxyHandlerThread", threadCount);
        }
    }

    final class ImapProxyHandlerThread extends NamedThreadPoolExecutor {

        ImapProxyHandlerThread(int threadCount) {
            super("ImapProxyHandlerThread", threadCount);
        }
    }


    private void registerKeyServices()
    {
        // The two key store services are registered under their interfaces, so
        // registerIdentityServices fetches KeyStoreManager by that type.
        registerService(KeyStoreHandler.class, SecurityFactory.createKeyStoreAccess());
        registerService(KeyStoreManager.class, SecurityFactory.createKeyStoreFileOps());
    }

    private void registerPassphraseValidator()
    {
        // The DelegatingAuthenticationManager becomes the single Authenticator;
        // registerSessionListeners casts it back to that class, so registering a different
        // Authenticator type would make that cast fail.
        Authenticator delegatingAuthenticator = registerService(Authenticator.class,
                new DelegatingAuthenticationManager());

        ConnectionStateTracker connectionStateTracker = registerServiceInstance(new ConnectionStateTracker());

        // Passphrase events with a violation message are only logged as warnings; the listener
        // does not block authentication.
        delegatingAuthenticator.addPassphraseListener( listenerEvent -> listenerEvent.getCheckResult()
                .getMessage()
                .ifPresent(violation -> logger
                        .warn("Current passphrase is too weak according to current policy: " + violation)) );

        // The tracker is switched to running before StatusProvider receives it.
        connectionStateTracker.setRunning( true );

        // Combines the authenticator, the identity registry and the connection state;
        // registerChecks later adds a state listener to it.
        registerServiceInstance(new StatusProvider( delegatingAuthenticator,
                getService(IdentityRegistry.class),
                connectionStateTracker ));
    }

    public void startNotifier(Configuration configuration, Platform platform ) {

        // Wraps the registered Notifier and starts it; a missing Notifier makes getService throw.
        NotifierStarter notifierStarter = new NotifierStarter( getService( Notifier.class ) );
        notifierStarter.start();
    }


    /**
     * Read,create and register all components. This is the spot where the different
     * parts of the system are put together, hooks are registered and so on.
     */
    public void registerComponents(Platform platform, Configuration configuration)
    {
        // Runs first because the HTTP and mail proxies fetch DefaultAuthenticator and
        // KeyStoreAuthenticator, which it registers.
        registerSessionListeners(configuration);
        // Registers ConnectionProvider, the slots and the loaders, which registerUpdateServices
        // and registerChecks fetch later.
        registerHttpProxy(platform, configuration);
        registerSmtpProxy(configuration);
        registerPop3Proxy(configuration);
        registerImapProxy(configuration);
        registerClientApiServer(configuration);
        registerSessionTimeout(configuration);
        // Needs DesktopOpener from onBeforeStart and the Authenticator from registerCoreServices.
        registerSessionEvents(configuration);


        // Only collected here; the components start later in startComponents, not during
        // registration.
        components.addAll(createProxySettingsComponents(platform, configuration));
    }


    protected void registerSessionEvents(Configuration configuration) {
        // A listener on the shared Authenticator receives the authentication events that all its
        // users see.
        LogoffListener ll = new LogoffListener(configuration, getService( DesktopOpener.class ) );
        getService(Authenticator.class).addAuthenticationListener( ll);
    }

    /**
     * Registers the authenticators and the user credential provider.
     */
    private void registerSessionListeners(Configuration configuration)
    {
        // DefaultAuthenticator is registered under its own class; the HTTP connection factory, the
        // public web service factory and the file downloader fetch it by that class.
        registerServiceInstance(new DefaultAuthenticator( configuration) );
        // Both key store authenticators share this one credential provider, which is also
        // registered under UserCredentialProvider.
        UserCredentialProvider keyStore = createSessionStore(configuration);
        registerService(UserCredentialProvider.class, keyStore);
        //Main keystore authenticator
        registerServiceInstance( new KeyStoreAuthenticator( configuration, keyStore,
                getService( IdentityRegistry.class ),
                (DelegatingAuthenticationManager) getService( Authenticator.class ),
                getService( PassphrasePolicy.class ) ) );
        // Authenticator to validate passwords against
        registerNamedService("forValidation", new KeyStoreAuthenticator( configuration, keyStore,
                getService( IdentityRegistry.class ),
                getService( PassphrasePolicy.class ) ) );
    }

    protected abstract UserCredentialProvider createSessionStore(Configuration configuration);

    private void registerHttpProxy(Platform platform, Configuration configuration)
    {
        // Outbound connections use the proxy configuration and the DefaultAuthenticator; the same
        // provider feeds every loader below and is reused by registerUpdateServices and the
        // connectivity checks.
        ConnectionProvider connectionProvider = registerService(ConnectionProvider.class,
                new ConnectionFactory(configuration, getService(ProxyConfiguration.class),
                        getService(DefaultAuthenticator.class)));
        // Headers must be set before any loader uses the provider.
        addClientHeaders(configuration, connectionProvider, platform);

        // The loaders are registered under their provider interfaces so ServicesCheck can fetch
        // them; each reads its files from the install directory.
        WhiteListProvider whiteListProvider = registerService(WhiteListProvider.class,
                new WhiteListLoader(platform.getInstallDirectory(), configuration,
                        connectionProvider));
        UserAgentFilterProvider userAgentFilterProvider = registerService(UserAgentFilterProvider.class,
                new UserAgentLoader(platform.getInstallDirectory(), configuration,
                        connectionProvider));
        SettingsLoader settingsLoader = registerService(SettingsProvider.class,
                new SettingsLoader(connectionProvider, platform.getInstallDirectory()));
        ClientMatcherPair clientMatcherLoader = registerService(ClientMatcherPair.class,
                new ClientMatcherLoader(
                        platform.getInstallDirectory(), connectionProvider));

        HostMatcherPair hostMatcherLoader = registerService(HostMatcherPair.class,
                new HostMatcherLoader(
                        platform.getInstallDirectory(), connectionProvider));

        /*
         * REAL proxies, setup with authentication.
         */
        AuthenticatedProxyFactory authenticatedProxyFactory = new AuthenticatedProxyFactory(
                getService(ProxyConfiguration.class),
                getService(KeyStoreAuthenticator.class));

        // The handler starts with the last known white list, so the proxy can filter before any
        // fresh list is fetched.
        HttpProxyHandler httpHandler = registerService(HttpProxyHandler.class,
                new HttpProxyHandlerImpl(configuration,
                        authenticatedProxyFactory,
                        new ProxyErrorPages(configuration),
                        whiteListProvider.getLastKnownWhiteList(), getService(UsageStatistics.class)));

        SsoCookieStore sso = new SsoCookieStore();
        ErrorPageFactory errorPageFactory = new ErrorPageFactory(getService(Authenticator.class), configuration,
                getService(IdentityRegistry.class));
        // The cookie store listens to authentication events and is also handed to the router
        // below.
        getService(Authenticator.class).addAuthenticationListener(sso);

        /*
         * HTTP Proxy Router (Server Factory).
         */
        ProxyRouter httpProxyRouter = new ProxyRouter(httpHandler,
                configuration,
                getService(HttpProxyHandlerThread.class),
                sso,
                new SecureAccessChecker(getService(IdentityRegistry.class),
                        getService(StatusProvider.class)),
                getService(ConnectionStateTracker.class),
                errorPageFactory,
                getService(IdentityRegistry.class),
                userAgentFilterProvider.getLocalFilter(),
                settingsLoader.loadCached(),
                clientMatcherLoader.loadCached(),
                hostMatcherLoader.loadCached());

        // The cast gives each method reference its target type; the four slot types are registered
        // separately, and all forward to httpProxyRouter.resolve, so anyone holding a slot reaches
        // this router.
        registerService(UserAgentFilterSlot.class, (UserAgentFilterSlot) httpProxyRouter::resolve);
        registerService(SettingsSlot.class, (SettingsSlot) httpProxyRouter::resolve);
        registerService(ClientMatcherSlot.class, (ClientMatcherSlot) httpProxyRouter::resolve);
        registerService(HostMatcherSlot.class, (HostMatcherSlot) httpProxyRouter::resolve);
        // Registered under the name "HTTP" and the runtime class ProxySocketServer, which is the
        // key startComponents uses; accepted sockets run on the HttpProxyServerThread pool.
        registerNamedService( "HTTP", new ProxySocketServer( "HTTP Proxy Socket Server",
                                     httpProxyRouter,
                                     getService(HttpProxyServerThread.class),
                                     configuration,
                                     "hinclient.httpproxy" ) );
    }

    private void addClientHeaders(Configuration configuration,
                                  ConnectionProvider connectionProvider,
                                  Platform platform) {
        // Each header is set on the shared provider, so every request sent through it reports the
        // platform family, client version, Java and OS details and deployment name.
        connectionProvider.setHeader("X-HIN-CLIENT-PLATFORM", platform.getFamilyName());
        // Reads ConfigurationService, so registerVersion must have run.
        connectionProvider.setHeader("X-HIN-CLIENT-VERSION", getService( ConfigurationService.class).getValue());
        connectionProvider.setHeader("X-HIN-CLIENT-JAVAVERSION", System.getProperty("java.version"));
        connectionProvider.setHeader("X-HIN-CLIENT-OSNAME", System.getProperty("os.name"));
        connectionProvider.setHeader("X-HIN-CLIENT-OSARCH", System.getProperty("os.arch"));
        connectionProvider.setHeader("X-HIN-CLIENT-OSVERSION", System.getProperty("os.version"));
        // Subclasses supply the deployment name sent in this header.
        connectionProvider.setHeader("X-HIN-CLIENT-DEPLOYMENT", getDeploymentName(configuration));
    }

    protected abstract String getDeploymentName(Configuration configuration);

    private void registerSmtpProxy(Configuration configuration)
    {
        // Fully qualified because this relay ConnectionProvider shares its simple name with the
        // imported connection.ConnectionProvider.
        ch.hin.cs.client.mailentry.relay.ConnectionProvider smtpConnectionProvider = MailEntryConnectionFactory.createSmtpConnection( configuration,
                new AuthenticatedProxyFactory( getService( ProxyConfiguration.class ) ,
                    getService( KeyStoreAuthenticator.class)), getService( UsageStatistics.class ) );

        // Each mail protocol has its own handler pool, access checker and error responder; SMTP
        // uses RejectingResponder, POP3 ErrResponder and IMAP ByeErrorResponder.
        MailSessionFactory smtpServerThread = new MailSessionFactory(
                smtpConnectionProvider,
                getService(SmtpProxyHandlerThread.class),
                new SecureAccessChecker(getService(IdentityRegistry.class),
                getService( StatusProvider.class )),
                new RejectingResponder());
        // The configuration prefix matches the one used for the SMTP thread counts; the name
        // "SMTP" is the key startComponents looks up.
        registerNamedService( "SMTP", new ProxySocketServer( "SMTP Proxy Socket Server",
                                             smtpServerThread,
                                             getService(SmtpProxyServerThread.class),
                                             configuration,
                                             "hinclient.smtpproxy" ) );
    }

    private void registerPop3Proxy(Configuration configuration)
    {
        // Built like the SMTP path with a fresh AuthenticatedProxyFactory on the main
        // KeyStoreAuthenticator; only the connection type, pools, responder and name differ.
        ch.hin.cs.client.mailentry.relay.ConnectionProvider pop3ConnectionProvider = MailEntryConnectionFactory.createPop3Connection( configuration,
                new AuthenticatedProxyFactory( getService( ProxyConfiguration.class ),
                    getService( KeyStoreAuthenticator.class ) ), getService( UsageStatistics.class ) );

        MailSessionFactory pop3ServerThread = new MailSessionFactory(
                pop3ConnectionProvider,
                getService(Pop3ProxyHandlerThread.class),
                new SecureAccessChecker(getService(IdentityRegistry.class),
                getService( StatusProvider.class )),
                new ErrResponder());
        registerNamedService( "POP3", new ProxySocketServer( "POP3 Proxy Socket Server",
                                             pop3ServerThread,
                                             getService(Pop3ProxyServerThread.class),
                                             configuration,
                                             "hinclient.pop3proxy" ) );
    }

    private void registerImapProxy(Configuration configuration)
    {
        // Same construction as POP3, using the IMAP connection, the IMAP pools and
        // ByeErrorResponder.
        ch.hin.cs.client.mailentry.relay.ConnectionProvider imapConnectionProvider = MailEntryConnectionFactory.createImapConnection( configuration,
                new AuthenticatedProxyFactory( getService( ProxyConfiguration.class ),
                      getService( KeyStoreAuthenticator.class ) ), getService( UsageStatistics.class ) );

        MailSessionFactory imapServerThread = new MailSessionFactory(
                imapConnectionProvider,
                getService(ImapProxyHandlerThread.class),
                new SecureAccessChecker(getService(IdentityRegistry.class),
                getService( StatusProvider.class )),
                new ByeErrorResponder());
        registerNamedService( "IMAP", new ProxySocketServer( "IMAP Proxy Socket Server",
                                             imapServerThread,
                                             getService(ImapProxyServerThread.class),
                                             configuration,
                                             "hinclient.imapproxy" ) );
    }

    private void registerClientApiServer(Configuration configuration)
    {
        // Only registered here, under its runtime class; it is started as part of the group in
        // startComponents.
        ClientApiServer clientApiServer = new ClientApiServer("Client API", configuration);
        registerServiceInstance(clientApiServer);
    }

    private void registerSessionTimeout(Configuration configuration) {
        // Registered under its runtime class so startComponents can add it to the group; it
        // receives the shared Authenticator.
        registerServiceInstance(new SessionTimeoutJob( "Session Timeout Validator", configuration, getService( Authenticator.class ) ));
    }


    private Collection<Component> createProxySettingsComponents(Platform platform,
                                                                   Configuration configuration )
      {
        // Running as a Windows service yields no components, so system proxy settings are neither
        // adjusted nor restored.
        if (configuration.getBoolean("windowsservice"))
        {
            logger.info("Running as a Windows Service. The Windows proxy settings are not adjusted, this needs to be done manually");
            return Collections.emptyList();
        }
        else
        {
            // The platform decides which proxy settings managers exist; the storage object below
            // is shared by all their components.
            Collection<ProxySettingsManager> proxyConfigurations = platform.getProxyConfigurations(configuration);
            ProxySettingsStorage proxySettingsStorage = new ProxySettingsStorage();
            String proxySettingsFileName = configuration.getString("proxysettings.file");

            // The check runs only outside service mode, and an empty value counts as missing.
            if (proxySettingsFileName == null || proxySettingsFileName.length() == 0)
            {
                throw new IllegalStateException(
                        "The proxy settings file name prefix is missing in the configuration");
            }

            // Keeps the unclean shutdown message to one log line however many managers find a
            // leftover file.
            boolean isUncleanShutdownLogged = false;

            List<Component> proxySettingsComponents = new ArrayList<>();
            for (ProxySettingsManager manager : proxyConfigurations)
            {
                String name = manager.getName();

                // The configured value is a MessageFormat pattern with the manager name as
                // argument {0}; a pattern such as "proxy-{0}.save" and a name "system" give
                // "proxy-system.save" under the install directory.
                String fileName = MessageFormat.format(proxySettingsFileName, name);
                File settingsFile = new File(platform.getInstallDirectory(), fileName);
                // A file left behind from the previous run is taken as an unclean shutdown, and
                // the saved settings are restored before a new component is created.
                if (settingsFile.exists())
                {
                    if (!isUncleanShutdownLogged)
                    {
                        logger.debug("The application has not been properly shut down the last time");
                        isUncleanShutdownLogged = true;
                    }
                    ProxySettingsRestorer restorer = new ProxySettingsRestorer(manager, settingsFile);
                    restorer.restoreSettings(true);
                }

                ProxySettingsComponent proxySettingsComponent = new ProxySettingsComponent("HTTP Proxy Settings Manager: " + name,
                        configuration, manager, settingsFile, proxySettingsStorage);
                proxySettingsComponents.add(proxySettingsComponent);

                // Each component is also a shutdown handler, so ShutdownHooks must be registered
                // (initialize) before this runs.
                getService(ShutdownHooks.class).addShutdownHandler( proxySettingsComponent );
            }

            return proxySettingsComponents;
        }
      }


    public void registerWebServices(Configuration configuration)
    {
        // Three socket factories: public services authenticate with the DefaultAuthenticator,
        // restricted ones with the main key store authenticator, and the validation client with
        // the "forValidation" key store authenticator.
        SslSocketFactoryServiceImpl publicSslSocketFactoryService = new SslSocketFactoryServiceImpl( getService( DefaultAuthenticator.class) );
        SslSocketFactoryServiceImpl publicKeyStoreSslSocketFactoryService = new SslSocketFactoryServiceImpl( getService( KeyStoreAuthenticator.class) );
        SslSocketFactoryServiceImpl validationSslSocketFactoryService = new SslSocketFactoryServiceImpl( getNamedService( KeyStoreAuthenticator.class, "forValidation"));
        String publicBaseUrl = configuration.getString( "webservice.public.base" );
        String restrictedBaseUrl = configuration.getString( "webservice.restricted.base" );
        String restrictedHostHeader = configuration.getString( "webservice.restricted.hostheader" );

        // Fetches Platform, so createEnvironment must have run.
        PlatformEnvironment platformEnvironment = new PlatformEnvironment( getService( Platform.class ) );

        CertificateServiceClient certificateService = registerService( CertificateService.class, new CertificateServiceClient( publicBaseUrl, publicSslSocketFactoryService ) );
        // When Environment is enabled, each client gets the platform environment as its only
        // handler; otherwise no handlers are set.
        if (Environment.isEnabled()) {
            certificateService.setHandlers( Collections.singletonList( platformEnvironment ) );
        }
        IdentityServiceClient identityService = registerService( IdentityService.class, new IdentityServiceClient( publicBaseUrl, publicSslSocketFactoryService ));
        if (Environment.isEnabled()) {
            identityService.setHandlers( Collections.singletonList( platformEnvironment ) );
        }
        RestrictedCertificateServiceClient restrictedCertificateService = registerService( RestrictedCertificateService.class, new RestrictedCertificateServiceClient( restrictedBaseUrl, publicKeyStoreSslSocketFactoryService, restrictedHostHeader ));
        if (Environment.isEnabled()) {
            restrictedCertificateService.setHandlers( Collections.singletonList( platformEnvironment ) );
        }
        RestrictedCertificateServiceClient restrictedCertificateValidationService =
                new RestrictedCertificateServiceClient( restrictedBaseUrl, validationSslSocketFactoryService, restrictedHostHeader );
        // Registered through ServiceLocator directly with the interface as key, because
        // registerNamedService would key it by the runtime class
        // RestrictedCertificateServiceClient and
        // getNamedService(RestrictedCertificateService.class, "forValidation") would not find it.
        ServiceLocator.register( RestrictedCertificateService.class, "forValidation", restrictedCertificateValidationService );
        if (Environment.isEnabled()) {
            restrictedCertificateValidationService.setHandlers( Collections.singletonList( platformEnvironment ) );
        }

        // Two checkers share the public certificate service and differ only in the restricted
        // client: the default one uses the main client, and the named one uses the validation
        // client.
        registerServiceInstance( new CertificateValidityChecker(certificateService, restrictedCertificateService) );
        registerNamedService("forValidation", new CertificateValidityChecker(certificateService, restrictedCertificateValidationService));

        // Both base URLs are passed; only those starting with "https" reach the custom selector.
        configureProxySelector(publicBaseUrl, restrictedBaseUrl);
    }

    private void configureProxySelector(String... serviceUrls)
    {
        Collection<String> customProxySelectorUrls = new ArrayList<>();
        for (String serviceUrl : serviceUrls) {
            if (serviceUrl.startsWith("https")) {
                customProxySelectorUrls.add(serviceUrl);
            }
        }
        // Replaces the JVM-wide default ProxySelector, which affects every later connection that
        // uses ProxySelector.getDefault().
        ProxySelector.setDefault(getService( ProxySelectorFactory.class).createSelector(customProxySelectorUrls));
    }

    public void registerUpdateServices()
    {
        // Reuses the ConnectionProvider from registerHttpProxy, so registerComponents must have
        // run first.
        ConnectionProvider connectionProvider = getService( ConnectionProvider.class);
        registerService(InfoProvider.class, new HttpInfoProvider( connectionProvider ) );
        registerService(VersionsFactory.class, new VersionsFactoryImpl(connectionProvider));
    }

    /**
     * Must run after registerWebServices and registerUpdateServices. It fetches
     * CertificateService, IdentityService, RestrictedCertificateService, CertificateValidityChecker
     * and VersionsFactory.
     */
    public void registerIdentityServices(Platform platform,
                                         Configuration config)
    {
        // The same RandomSource instance is passed to the registrar and to both renewers below.
        registerService(RandomSource.class, new SeedGenerator());

        File installDirectory = platform.getInstallDirectory();
        // The backup directory key is resolved through platform.getInstallFile, while
        // installDirectory is the platform's install directory itself.
        File backupDirectory = platform.getInstallFile( config.getString( "backup.directory.path" ) );

        // Needs KeyStoreManager from registerKeyServices, IdentityRegistry from
        // initIdentityRegistry and the two public web service clients.
        registerServiceInstance(new IdentityRegistrar( platform.getInstallDirectory(),
                SecurityFactory.createCertificateFactory(), getService(KeyStoreManager.class),
                getService( IdentityRegistry.class ),
                getService( AsyncRunnerProvider.class).getCachedRunner(),
                getService( CertificateService.class ),
                getService( IdentityService.class ),
                getService( RandomSource.class)));

        // The default renewer talks to the main restricted client; the named one below uses the
        // validation client, and both share the directories and the Authenticator.
        registerServiceInstance(new RestrictedCertificateRenewer( installDirectory, backupDirectory, SecurityFactory.createCertificateFactory(), getService(KeyStoreManager.class),
                getService( IdentityRegistry.class ),
                getService( AsyncRunnerProvider.class).getCachedRunner(),
                getService( RestrictedCertificateService.class),
                getService( RandomSource.class),
                getService( Authenticator.class )));
        registerNamedService("forValidation", new RestrictedCertificateRenewer( installDirectory, backupDirectory, SecurityFactory.createCertificateFactory(), getService(KeyStoreManager.class),
                getService( IdentityRegistry.class ),
                getService( AsyncRunnerProvider.class).getCachedRunner(),
                getNamedService( RestrictedCertificateService.class, "forValidation"),
                getService( RandomSource.class),
                getService( Authenticator.class )));

        // The default certificate authenticator wraps the shared Authenticator; the
        // "forValidation" one wraps the validation KeyStoreAuthenticator and the validation
        // checker instead.
        registerServiceInstance(new CertificateAuthenticator( getService( Authenticator.class),
                getService( IdentityRegistry.class),
                getService( KeyStoreManager.class),
                getService( AsyncRunnerProvider.class).getCachedRunner(),
                getService( CertificateValidityChecker.class)));
        registerNamedService("forValidation", new CertificateAuthenticator( getNamedService( KeyStoreAuthenticator.class, "forValidation"),
                getService( IdentityRegistry.class),
                getService( KeyStoreManager.class),
                getService( AsyncRunnerProvider.class).getCachedRunner(),
                getNamedService( CertificateValidityChecker.class, "forValidation")));

        // Reads ConfigurationService, which registerVersion registered during
        // registerCoreServices.
        registerServiceInstance(new CertificateStatusChecker(getService(Authenticator.class),
                getService(IdentityRegistry.class),
                getService( CertificateValidityChecker.class),
                getService( ConfigurationService.class )));

        FileUtils fileUtils = new FileUtils();
        // The extractor runs file system operations through the platform with the registered
        // ProcessRunner.
        ExtractorFactory extractorFactory =
                new ExtractorFactory(platform.createFileSystemOperator(fileUtils,
                        getService( ProcessRunner.class)));

         // Downloads go through the proxy configuration and authenticate with the
         // DefaultAuthenticator.
         FileDownloader fileDownloader = new FileDownloader(getService(ProxyConfiguration.class),
                 getService( DefaultAuthenticator.class));
         // The platform installer is built from this configuration; VersionCheck in registerChecks
         // fetches this UpgradeService, so this method must run before registerChecks.
         registerServiceInstance(new UpgradeService(
                getService( AsyncRunnerProvider.class).getCachedRunner(),
                fileDownloader,
                getService( VersionsFactory.class),
                platform.createInstaller(config, fileUtils),
                extractorFactory, config,
                fileUtils));
    }



    /* ----------------------------------------------------------------------
     * Checks
     * ---------------------------------------------------------------------- */

    public void registerChecks( Platform platform )
    {
        // createUpdateScheduler is the hook, so a subclass can register its own CheckRunner under
        // the CheckRunner type.
        CheckRunner updateTask = registerService(CheckRunner.class, createUpdateScheduler());
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int; after that the runner's
        // results count as no longer valid.
        updateTask.setValidityMillis( 24 * 60 * 60 * 1000 ); // Validity: 24 hours

        // This connectivity check is added to the runner below and is also driven directly by the
        // status listener.
        final ConnectivityCheck connectivityCheck = new ConnectivityCheck(
                getService( ConnectionProvider.class),
                getService( ConnectionStateTracker.class ));

        getService(StatusProvider.class).addListener(new StatusListenerAdapter()
            {
                @Override
                public void onStateChanged( ConnectionState state )
                {
                    // Disconnection marks the check offline and reports it finished to the runner
                    // at once, without running any other check.
                    if( state == ConnectionState.DISCONNECTED )
                    {
                        connectivityCheck.setOffline();
                        scheduleConnectivityCheck();
                    }
                    else if( state == ConnectionState.RUNNING)
                    {
                        // With stale results a full run starts unless one is already in progress;
                        // if one is running, nothing is done here.
                        if (!updateTask.isValid())
                        {
                            if (!updateTask.isRunning()) {
                                updateTask.runAll();
                            }
                        }
                        else
                        {
                            // With valid results, clears the offline message before reporting the
                            // connectivity check finished.
                            connectivityCheck.setOnline();
                            scheduleConnectivityCheck();
                        }
                    }
                    else
                    {
                        logger.debug("Unhandled client status transission to " + state);
                    }
                }

                // Reports the connectivity check as finished to the runner, which is how its
                // online or offline state reaches the runner.
                private void scheduleConnectivityCheck()
                {
                    updateTask.notifyCheckFinished(connectivityCheck);
                }
            }
        );
        // Checks are added in order: connectivity, version, info, active identity, services, then
        // any subclass checks.
        connectivityCheck.setUsageStatistics( getService( UsageStatistics.class));
        updateTask.addCheck( connectivityCheck );
        // Fetches UpgradeService, CertificateAuthenticator and Configuration, so
        // registerIdentityServices and loadConfiguration must have run.
        updateTask.addCheck( new VersionCheck( platform, getService( ConfigurationService.class ).getValue(),
                getService( VersionsFactory.class), getService( ConnectionStateTracker.class),
                getService( Configuration.class),
                new VersionSource( getService( Platform.class), getService( Configuration.class) ),
                getService( UpgradeService.class)));
        updateTask.addCheck(new InfoCheck(getService( InfoProvider.class)));
        updateTask.addCheck(new ActiveIdentityCheck(getService( CertificateAuthenticator.class),
                getService( IdentityRegistry.class),
                getService( Authenticator.class)));
        // Receives every loader with its matching router slot, so refreshed data can reach the
        // running HTTP proxy.
        updateTask.addCheck( new ServicesCheck( getService( Authenticator.class ),
                                                new ProxyConnector( getService( Configuration.class ),
                                                                    getService( ProxyConfiguration.class ) ),
                                                getService( HttpProxyHandler.class ),
                                                getService( WhiteListProvider.class ),
                                                getService( UserAgentFilterProvider.class ),
                                                getService( UserAgentFilterSlot.class ),
                                                getService( SettingsProvider.class ),
                                                getService( SettingsSlot.class ),
                                                getService( ClientMatcherPair.class ),
                                                getService( ClientMatcherSlot.class ),
                                                getService( HostMatcherPair.class ),
                                                getService( HostMatcherSlot.class ) ) );

        // Subclass checks are added last; the default hook returns an empty list.
        for (Check additionalCheck : getAdditionalTasks())
        {
            updateTask.addCheck(additionalCheck);
        }
    }

    protected CheckRunner createUpdateScheduler() {
        // Overridable factory for the runner that registerChecks registers and configures.
        return new CheckRunner();
    }

    protected List<Check> getAdditionalTasks()
    {
        return new ArrayList<>();
    }


    /* ----------------------------------------------------------------------
     * Status tasks
     * ---------------------------------------------------------------------- */
    public void registerStatusTasks()
    {
        // Builds a second ConnectivityCheck on the same provider and tracker, separate from the
        // one added to the CheckRunner.
        ConnectionStateTracker connectionStateTracker = getService( ConnectionStateTracker.class);

        ConnectivityCheck connectivityCheck = new ConnectivityCheck(getService( ConnectionProvider.class), connectionStateTracker );


        // Registered under its runtime class; only registration happens here.
        registerServiceInstance(
                new ConnectivityWatcher(connectivityCheck, connectionStateTracker));
    }


    protected abstract void prepareUi();

    protected abstract void registerServices(Platform platform, ManagedConfiguration configuration);


    public void scheduleUpdateCheck(Configuration configuration)
    {
        // A pending upgrade suppresses the daily timer, so no checks run on it.
        if( isUpgradeEnabled( configuration))
        {
            // No update timer while an upgrade is requested.
        }
        else
        {
            startUpdateTimer();
        }
    }

    /**
     * Runs all checks at once and then repeatedly on the daemon timer from registerCoreServices.
     */
    private void startUpdateTimer()
    {
        Timer timer = getService(Timer.class);

        // Check once a day, starting now:
        timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // The runner is fetched on each run, so the instance registered as CheckRunner
                    // at that moment is used.
                    getService(CheckRunner.class).runAll();
                }
            }, 0, 24 * 60 * 60 * 1000 );
    }



    /**
     *
     * This is a default accessor bridge to the global service registry. Every class which
     * has to do some initialization during startup or derives from
     * {@link BaseApplicationStarter} can use this utility method to access a service
     * already registered in the global registry.
     *
     * @param <T>
     * @param service
     * @return a service from the global registry
     * @throws ApplicationRuntimeException if no service of the given class type has been registered
     */
    protected <T> T getService(Class<T> service)
    {
        // The registry returns null for an unknown type; turning that into an exception makes an
        // out-of-order startup call fail with the type name.
        T object = ServiceLocator.getService( service );
        if (object == null)
        {
            throw new ApplicationRuntimeException( "No Service in ServiceRegistry for service type " + service.getName() );
        } else
        {
            return object;
        }
    }

    /**
     * Default named service accessor
     *
     * @param <T>
     * @param service
     * @param name
     * @return a named service from the global registry
     * @throws ApplicationRuntimeException if no service has been registered for the given name
     */
    protected <T> T getNamedService(Class<T> service, String name)
    {
        // Same as getService for a type plus name; the message names only the type, not the
        // missing name.
        T object = ServiceLocator.getNamedService( service, name);
        if (object == null)
        {
            throw new ApplicationRuntimeException( "No Service in the ServiceRegistry for service type " + service.getName() );
        } else
        {
            return object;
        }
    }

    /**
     * Registers under the given supertype, usually an interface, and returns the instance so
     * callers can register and keep a reference in one statement.
     */
    protected <T> T registerService(Class<? super T> clazz, T service)
    {
        ServiceLocator.register(clazz, service);
        return service;
    }

    protected <T> T registerServiceInstance(T service) {
        // Keyed by the runtime class, so a lookup by an interface or superclass does not find it;
        // the unchecked cast only satisfies the generic signature.
        ServiceLocator.register((Class<? super T>) service.getClass(), service);
        return service;
    }

    protected <T> T registerNamedService(String name, T service) {
        // Also keyed by the runtime class, plus the name; registerWebServices calls ServiceLocator
        // directly when the key must be an interface.
        ServiceLocator.register(service.getClass(), name, service);
        return service;
    }

    protected void fatalError(String message, Exception exception) {

        logger.fatal(message, exception);

        // Uses ServiceLocator directly instead of getService because early failures happen before
        // any Notifier exists, and getService would throw instead of returning null.
        Notifier notifier = ServiceLocator.getService( Notifier.class );
        if (notifier != null)
        {
            notifier.showError(message, exception);
        }
        // The subclass shows the error in its own way after the optional notifier message.
        showFatalError(message, exception);

        // Status 1 ends the process, so callers such as readConfig and ensureDataDir treat
        // fatalError as never returning; checkAutostart uses status 2.
        System.exit( 1 );
    }

    protected abstract void showFatalError(String message, Exception exception);


    /**
     * Must run after registerComponents. Proxy settings components go in first, then the four
     * socket servers, the client API server and the session timeout job. The group is registered
     * as Component before it is started.
     */
    public void startComponents() {

        // The components list from registerComponents goes in first, followed by the registered
        // servers.
        ComponentGroup clientComponents = new ComponentGroup();
        for (Component component: components) {
            clientComponents.add(component);
        }

        clientComponents.add(getNamedService( ProxySocketServer.class, "HTTP" ));
        clientComponents.add(getNamedService( ProxySocketServer.class, "SMTP" ));
        clientComponents.add(getNamedService( ProxySocketServer.class, "POP3" ));
        clientComponents.add(getNamedService( ProxySocketServer.class, "IMAP" ));
        clientComponents.add(getService(ClientApiServer.class));
        clientComponents.add(getService(SessionTimeoutJob.class));

        // The group starter is registered and then fetched back by Component.class, so the start
        // below runs on that same instance.
        registerService(Component.class, new ComponentGroupStarter( clientComponents, getService( Notifier.class )));

        try {
           getService( Component.class).start();
        } catch ( ComponentException exception) {
            // Any start failure of the group is fatal and ends the process with status 1.
            fatalError(Messages.getMessage("ApplicationStarter.errorCannotStartClientComponents"), exception);
        }
    }

    public void startCardManager() {
        // A missing SmartcardManager is not an error, so the registry is queried directly instead
        // of through getService.
        Component cardManager = ServiceLocator.getService(SmartcardManager.class);
        if (cardManager == null) {
            logger.info("VeKa support not available");
            return;
        }
        try {
            cardManager.start();
        } catch (ComponentException exception) {
            // A start failure only disables this support, and startup goes on.
            logger.warn("VeKa CardManager failed to start, VeKa support is disabled", exception);
        }
    }

    boolean isUpgradeEnabled(Configuration configuration)
    {
        // Upgrade counts as enabled only when both values are non-empty: "upgrade" set with an
        // empty "upgradeurl" gives false, and scheduleUpdateCheck then starts the timer.
        String upgrade = configuration.getString("upgrade");
        String upgradeUrl = configuration.getString("upgradeurl");
        return upgrade.length() != 0 &&
            upgradeUrl.length() != 0;
    }


}
