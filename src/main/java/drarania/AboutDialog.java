/*
 * Builds and opens a modal About window: a banner image on top and a two-tab folder below, one tab
 * with the name, version and a clickable site link, the other with the text of a COPYING file from
 * the current directory. The constructor does all the work, so creating an instance shows the
 * window. A click on the link goes through LinkListener to the static openLink. The shell gets no
 * layout, so top-level widgets are placed by explicit setLocation and setSize calls.
 */
package drarania;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class AboutDialog extends ConnectivityUrls {

    /**
     * Reads the file line by line from Drarania's current directory, adding a newline after each
     * line, then puts the whole text into the widget. If opening or reading fails, the path tried
     * is logged and the widget gets whatever was read before the failure, which is empty when the
     * file is missing. The reader is closed in finally, so a failure partway through still
     * releases it.
     */
    private static void loadTextFile( final String fileName, final Text uiText ) {
        final StringBuffer stringBuffer = new StringBuffer();
        BufferedReader fileReader       = null;

        try {
            fileReader = new BufferedReader( new FileReader( Drarania.getCurrentDirectory() + System.getProperty( "file.separator" ) + fileName ) );

            String line;

            while ( ( line = fileReader.readLine() ) != null ) {
                stringBuffer.append( line + "\n" );
            }
        } catch ( final IOException e ) {
            Drarania.getLogger().logLine( "Looked in " + Drarania.getCurrentDirectory() + System.getProperty( "file.separator" ) + fileName + " when stayed in " + Drarania.getCurrentDirectory() );
            e.printStackTrace();
        } finally {
            try {
                if ( fileReader != null ) {
                    fileReader.close();
                }
            } catch ( final IOException e ) {
                Drarania.getLogger().logLine( "Could not close text file" );
            }
        }

        uiText.setText( new String( stringBuffer ) );
    }

    private Shell shell;

    /**
     * Built once per dialog from Drarania.getVersion(); the blank lines pad the label vertically.
     */
    private final String aboutText = "\n\ndrarania\nVersion " + Drarania.getVersion() + "\n\n\n";

    public AboutDialog( final Shell parentShell ) {
        shell = new Shell( parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
        shell.setImage( Drarania.getResourceBundle().getImage( "main16x16" ) );
        shell.setText( Drarania.getResourceBundle().getLocaleBundles().getMessage( "dialog.about" ) );
        shell.setSize( 405, 385 );
        
        // Centring
        final Monitor monitor = shell.getMonitor();
        final Rectangle monitorBounds = monitor.getBounds();
        
        final Rectangle shellBounds = shell.getBounds();
        // Centres the shell on its monitor using the size just set: on a 1920 by 1080 monitor at
        // origin 0,0 the 405 by 385 shell lands at x 757, y 347.
        final int x = monitorBounds.x + ( monitorBounds.width - shellBounds.width ) / 2;
        final int y = monitorBounds.y + ( monitorBounds.height - shellBounds.height ) / 2;
        
        shell.setMinimized( false );
        shell.setMaximized( false );
        
        shell.setLocation( x, y );
        shell.setVisible( true );

        {
            final Label draraniaLogo = new Label( shell, SWT.NONE );
            draraniaLogo.setImage( Drarania.getResourceBundle().getImage( "banner" ) );
            // With no layout on the shell this GridData has no effect; setSize gives the banner
            // its 400 by 120 area at the default origin.
            draraniaLogo.setLayoutData( new GridData( 400, 120 ) );
            draraniaLogo.setSize( 400, 120 );
        }
        
        final CTabFolder aboutTabFolder = new CTabFolder( shell, SWT.NONE );

        aboutTabFolder.setSimple( false );
        // Placed one pixel below the 120-pixel banner.
        aboutTabFolder.setLocation( 0, 121 );
        aboutTabFolder.setSize( 400, 235 );
        
        final CTabItem aboutTextTabItem = new CTabItem( aboutTabFolder, SWT.NONE );
        aboutTextTabItem.setText( "About drarania" );
        
        final Composite aboutTextComposite = new Composite( aboutTabFolder, SWT.BORDER );
        aboutTextComposite.setLayout( new GridLayout( 1, false ) );

        {
            final Label draraniaInfo = new Label( aboutTextComposite, SWT.CENTER );
            draraniaInfo.setText( aboutText );
            draraniaInfo.setVisible( true );
            final GridData labelLayoutData = new GridData();
            labelLayoutData.widthHint = 385;
            draraniaInfo.setLayoutData( labelLayoutData );
        }

        {
            final Link draraniaWebsiteLink = new Link( aboutTextComposite, SWT.NONE );
            draraniaWebsiteLink.setText( "<a href=\"http://www.vpnservice.example\">http://www.vpnservice.example</a>" );
            draraniaWebsiteLink.setToolTipText( "drarania on the Internet" );
            draraniaWebsiteLink.setVisible( true );
            // Passes this dialog so that a click on the anchor reaches openLink with the anchor's
            // href.
            draraniaWebsiteLink.addListener( SWT.Selection, new LinkListener( this ) );
            final GridData layoutData = new GridData( GridData.VERTICAL_ALIGN_BEGINNING );
            draraniaWebsiteLink.setLayoutData( layoutData );
            // The alignment changes after the first setLayoutData, so the object is set again for
            // the layout to pick up the centred alignment.
            layoutData.horizontalAlignment = SWT.CENTER;
            draraniaWebsiteLink.setLayoutData( layoutData );
        }

        // CTabItem.setControl accepts only a control whose parent is the folder, which is why the
        // composite and the license text are created on aboutTabFolder.
        aboutTextTabItem.setControl( aboutTextComposite );

        final CTabItem licenseTabItem = new CTabItem( aboutTabFolder, SWT.NONE );
        licenseTabItem.setText( "Legal Copyright" );

        final Text licenseText = new Text( aboutTabFolder, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL );
        licenseText.setLayoutData( new GridData( 395, 235 ) );
        licenseText.setLocation( 0, 121 );
        licenseText.setSize( 395, 235 );
        licenseText.setEditable( false );

        // Fills the tab before the window opens; a missing file leaves the tab empty.
        loadTextFile( "COPYING", licenseText );

        licenseTabItem.setControl( licenseText );

        /* open the shell */
        shell.open();
        // Brings the dialog to the front with keyboard focus even when the application is not
        // active.
        shell.forceActive();

    }

    public final Shell getShell() {
        return shell;
    }
    
    /**
     * Static, so LinkListener can reach it through its dialog reference; Program.launch opens the
     * URL with the program the operating system associates with it.
     */
    public static void openLink(String linkUrl) {
    	Program.launch(linkUrl);
    }

}
