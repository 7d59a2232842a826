/*
 * Frame layout with three parts: a white 150 by 350 logo column on the left, a 400 by 350 content
 * area in the centre, and a 50-high footer at the bottom. The footer is a ContentPanel that is
 * also registered as the step listener, and accept passes the controller straight to it. Callers
 * place their page into the panel returned by getContentPanel.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.ActionController;
import ch.hin.cs.client.ui.widgets.ContentPanel;
import ch.hin.cs.client.ui.widgets.JPanelView;
import ch.hin.cs.client.ui.widgets.StepListener;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * LogoPanel
 */
public class LogoPanel extends JPanelView implements StepListener
{
	private JPanel contentPanel;
	private ContentPanel footerPanel;

	/**
	 * Constructor
	 */
	public LogoPanel()
	{
		super( new BorderLayout() );

		final JPanel leftPanel = SwingHelper.createPanel();
		leftPanel.setLayout( new BorderLayout() );
		leftPanel.setBackground( Theme.defaultWhiteColor );
		leftPanel.setPreferredSize( new Dimension( 150, 350 ) );
		addComponent( leftPanel, BorderLayout.BEFORE_LINE_BEGINS );

		// This empty panel and the two like it on the west and east pad the logo. Their null
		// backgrounds take the column's white.
		final JPanel topSpaceBox = new JPanel();
		topSpaceBox.setBackground( null );
		leftPanel.add( topSpaceBox, BorderLayout.NORTH );

		final JPanel lSpaceBox = new JPanel();
		lSpaceBox.setBackground( null );
		leftPanel.add( lSpaceBox, BorderLayout.WEST );


		leftPanel.add( HinLogo.create(), BorderLayout.CENTER );

		final JPanel rSpaceBox = new JPanel();
		rSpaceBox.setBackground( null );
		leftPanel.add( rSpaceBox, BorderLayout.EAST );


		final JPanel contentLayerPanel = SwingHelper.createPanel();
		contentLayerPanel.setPreferredSize( new Dimension( 400, 350 ) );
		addComponent( contentLayerPanel, BorderLayout.CENTER );

		contentPanel = SwingHelper.createPanel();
		contentPanel.setLayout( new BorderLayout() );
		contentPanel.setPreferredSize( new Dimension( 400, 350 ) );
		// The 13-pixel empty border keeps page content away from the frame edges.
		contentPanel.setBorder( BorderFactory.createEmptyBorder( 13, 13, 13, 13 ) );
		contentLayerPanel.add( contentPanel );

		footerPanel = new ContentPanel();
		// The width of 0 does not matter: BorderLayout stretches a PAGE_END component to the full
		// width and uses only the height of 50.
		footerPanel.setPreferredSize( new Dimension( 0, 50 ) );
		footerPanel.setBackground( Theme.panelColor );
		// The cast relies on ContentPanel also being a StepListener; the same object then receives
		// both step events and accept calls.
		setStepListener( ( StepListener ) footerPanel );

		addComponent( footerPanel, BorderLayout.PAGE_END );
	}

	public JPanel getContentPanel()
	{
		return contentPanel;
	}

	@Override
	public void accept( final ActionController vis )
	{
		footerPanel.accept( vis );
	}

}
