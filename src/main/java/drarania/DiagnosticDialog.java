/*
 * Shows a wait window while a background task builds a diagnostic bundle, then a result window.
 * open shows the loading shell made by the constructor and starts DiagnosticBundleTask on a new
 * thread with this dialog. showResultDialog queues ReopenWindowTask on the UI thread, and
 * buildResultDialog lays out the result from the showDontShowAgain, thankYou and bundleCreated
 * flags. dismiss deletes any diagnostic.dump in the home directory and disposes the result shell.
 * The constructors differ only in the flags they set.
 */
package drarania;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import drarania.util.Environment;
import drarania.util.Logger;
import drarania.util.ProcessUtility;
import drarania.util.messages.LocaleBundles;

public final class DiagnosticDialog extends ConnectivityUrls {

    static final Logger log = Logger.getInstance();

    /**
     * Null until buildResultDialog creates it, so dismiss must not run before the result window
     * exists.
     */
    Shell dialogShell      = null;
    Button dontShowAgainButton = null;
    Button dismissButton       = null;
    /**
     * showDontShowAgain adds the checkbox and opens the start page on dismiss; thankYou swaps the
     * heading and drops the apology.
     */
    boolean showDontShowAgain  = false;
    boolean thankYou           = false;
    /**
     * Reset by buildShell; buildResultDialog reads it to choose between the file row and the
     * failure message.
     */
    boolean bundleCreated      = false;
    /**
     * Must be set before buildResultDialog runs with bundleCreated true, because its absolute path
     * is shown.
     */
    File dumpFile;

    Shell loadingShell = null;

    /**
     * The start page opens only for the variant built by the no-argument constructor, and only
     * after the dump is deleted.
     */
    public void dismiss() {
        final File file = new File( Drarania.getHomeDirectory(), "diagnostic.dump" );
        log.logLine( "Dump file:" + file.getAbsolutePath() );
        if ( file.exists() ) {
            log.logLine( "Deleting dump:" + file.getAbsolutePath() );
            file.delete();
        }
        if ( showDontShowAgain ) {
            Drarania.openStartPage();
        }
        dialogShell.dispose();
    }

    /**
     * Variant with the don't-show-again checkbox; thankYou keeps its default of false.
     */
    public DiagnosticDialog() {
        showDontShowAgain = true;

        buildShell();
    }

    /**
     * Plain variant: no checkbox, the standard heading and the apology.
     */
    public DiagnosticDialog( boolean isShown ) {
        showDontShowAgain = false;
        thankYou          = false;

        buildShell();
    }

    /**
     * Thank-you variant: different heading, no apology and no checkbox.
     */
    public DiagnosticDialog( boolean isShown, boolean programClose ) {
        showDontShowAgain = false;
        thankYou          = true;

        buildShell();
    }

    /**
     * Builds only the wait window and makes it the application's main shell through setMainShell;
     * the result window comes later from buildResultDialog.
     */
    private void buildShell() {
        bundleCreated = false;

        final Shell shell = new Shell( SWT.APPLICATION_MODAL | SWT.ON_TOP | SWT.DIALOG_TRIM );
        shell.setText( "Drarania" );

        shell.setImage(Drarania.getResourceBundle().getImage("main16x16"));

        final GridLayout layout = new GridLayout();
        shell.setLayout( layout );
        layout.numColumns = 2;
        layout.verticalSpacing = 20; // Default is 5
        layout.marginBottom = 10;
        layout.marginTop = 10;
        layout.marginLeft = 5;
        layout.marginRight = 5;

        Label lbl = new Label( shell, SWT.WRAP );
        lbl.setText( "Generating diagnostic bundle, please wait..." );

        // Sizes the shell to fit the wait label.
        shell.pack();

        loadingShell = shell;

        Drarania.setMainShell( loadingShell );
    }

    /**
     * The bundle task runs on its own thread, so the UI thread stays free to show the wait window.
     */
    public void open() {
        loadingShell.open();

        Thread t = new Thread( new DiagnosticBundleTask( this ) );
        t.start();
    }

    // Reveals the file in Explorer (Windows) or Finder (Mac); other systems are ignored
    static void showFile( final File file ) {
        // Any other OS type leaves command null and nothing is launched; on Windows the quoted
        // path sits inside the single /select argument, so spaces in the path keep it whole. An
        // IOException is logged, not thrown.
        String[] command = null;
        log.logLine( "Show file: " + file.getAbsolutePath() );
        switch ( Environment.getOsType() ) {
            case 0:
                command = new String[] { "explorer", "/select,\"" + file.getAbsolutePath() + "\"" };
                break;
            case 2:
                command = new String[] { "open", "-R", file.getAbsolutePath() };
                break;
            default:
                break;
        }
        if ( command != null ) {
            try {
                ProcessUtility.startProcess( command, null );
                return;
            } catch ( final IOException e ) {
                log.logError( "Could not show file.", e );
                return;
            }
        }
    }

    /**
     * Creates widgets, so it must run on the UI thread. Rows span both grid columns, except that
     * the optional checkbox shares the last row with the dismiss button.
     */
    static void buildResultDialog( final DiagnosticDialog dialog ) {
        dialog.dialogShell = new Shell( SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM );
        dialog.dialogShell.setText( "Drarania" );

        dialog.dialogShell.setImage( Drarania.getResourceBundle().getImage( "main16x16" ) );

        final GridLayout layout = new GridLayout();
        dialog.dialogShell.setLayout( layout );
        layout.numColumns = 2;
        layout.verticalSpacing = 20; // Default is 5
        layout.marginBottom = 10;
        layout.marginTop = 10;
        layout.marginLeft = 5;
        layout.marginRight = 5;

        final LocaleBundles messages = Drarania.getResourceBundle().getLocaleBundles();

        final Label heading = new Label( dialog.dialogShell, SWT.WRAP );
        if ( !dialog.thankYou ) {
            heading.setText( messages.getMessage( "dialog.diagnostic.heading" ) );
        } else {
            heading.setText( messages.getMessage( "dialog.diagnostic.thankyou" ) );
        }
        // A Font holds an operating-system resource, so it is disposed together with the heading
        // label.
        final Font headingFont = new Font( dialog.dialogShell.getDisplay(), "Arial", 12, SWT.BOLD );
        heading.setFont( headingFont );
        heading.addDisposeListener( new DisposeListener() {
            public void widgetDisposed( DisposeEvent e ) {
                headingFont.dispose();
            }
        } );
        final GridData headingData = new GridData();
        headingData.widthHint = 550;
        headingData.horizontalSpan = 2;
        heading.setLayoutData( headingData );

        if ( dialog.bundleCreated ) {
            final Label text = new Label( dialog.dialogShell, SWT.WRAP );
            text.setText( messages.getMessage( "dialog.diagnostic.text" ) );
            final GridData textData = new GridData();
            textData.widthHint = 550;
            textData.horizontalSpan = 2;
            text.setLayoutData( textData );

            final Composite fileComposite = new Composite( dialog.dialogShell, SWT.NONE );
            final GridLayout fileLayout = new GridLayout();
            fileLayout.numColumns = 2;
            fileComposite.setLayout( fileLayout );
            final GridData fileCompositeData = new GridData();
            fileCompositeData.horizontalAlignment = SWT.CENTER;
            fileCompositeData.horizontalSpan = 2;
            fileComposite.setLayoutData( fileCompositeData );

            final Label filePath = new Label( fileComposite, SWT.WRAP );
            filePath.setText( dialog.dumpFile.getAbsolutePath() );
            final GridData filePathData = new GridData();
            filePathData.verticalAlignment = SWT.CENTER;
            filePath.setLayoutData( filePathData );

            final Button showFileButton = new Button( fileComposite, SWT.NONE );
            showFileButton.setText( "Show File" );
            final GridData showFileData = new GridData();
            showFileData.verticalAlignment = SWT.CENTER;
            showFileButton.setLayoutData( showFileData );
            // The listener receives the dialog so that Show File can reveal the dump file.
            showFileButton.addSelectionListener( new DiagnosticsSelectionListener( dialog ) );
        } else {
            final Label failed = new Label( dialog.dialogShell, SWT.WRAP );
            failed.setText( messages.getMessage( "dialog.diagnostic.bundlefailed" ) );
            final GridData failedData = new GridData();
            failedData.widthHint = 550;
            failedData.horizontalSpan = 2;
            failed.setLayoutData( failedData );
        }

        if ( !dialog.thankYou ) {
            final Label apologies = new Label( dialog.dialogShell, SWT.WRAP );
            apologies.setText( messages.getMessage( "dialog.diagnostic.apologies" ) );
            final GridData apologiesData = new GridData();
            apologiesData.horizontalSpan = 2;
            apologies.setLayoutData( apologiesData );
        }

        final Label separator = new Label( dialog.dialogShell, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_IN );
        final GridData separatorData = new GridData();
        separatorData.widthHint = 550;
        separatorData.horizontalSpan = 2;
        separator.setLayoutData( separatorData );

        if ( dialog.showDontShowAgain ) {
            dialog.dontShowAgainButton = new Button( dialog.dialogShell, SWT.CHECK );
            dialog.dontShowAgainButton.setText( Drarania.getResourceBundle().getLocaleBundles().getMessage( "dialog.diagnostic.dontshowagain" ) );
            dialog.dontShowAgainButton.addSelectionListener( new DontShowAgainListener( dialog ) );
        }

        dialog.dismissButton = new Button( dialog.dialogShell, SWT.NONE );
        dialog.dismissButton.setText( Drarania.getResourceBundle().getLocaleBundles().getMessage( "dialog.diagnostic.dismiss" ) );
        final GridData dismissData = new GridData();
        dismissData.horizontalAlignment = SWT.RIGHT;
        // Without the checkbox, the button spans both columns so that it still sits at the right
        // edge.
        if ( !dialog.showDontShowAgain ) {
            dismissData.horizontalSpan = 2;
        }
        dialog.dismissButton.setLayoutData( dismissData );
        dialog.dismissButton.addSelectionListener( new CloseWindowListener( dialog ) );

        // Closing the window from its title bar goes through ShellCloseListener with this dialog.
        dialog.dialogShell.addShellListener( new ShellCloseListener( dialog ) );
        dialog.dialogShell.pack();
    }

    /**
     * Sets bundleCreated so that a following buildResultDialog shows the file row; the result is
     * always true.
     */
    static boolean markBundleCreated( final DiagnosticDialog dialog, final boolean created ) {
        dialog.bundleCreated = true;
        return true;
    }

    /**
     * asyncExec queues the task on the loading shell's display thread and returns at once, so the
     * worker thread can call this.
     */
    static void showResultDialog( final DiagnosticDialog dialog ) {
        dialog.loadingShell.getDisplay().asyncExec( new ReopenWindowTask( dialog ) );
    }
}
