package ch.hin.cs.client.ui.renew.summary;

import ch.hin.cs.client.ui.account.Profile;
import ch.hin.cs.client.ui.identity.IdentityUpgradeView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.WizardResult;

/**
 * Controller which shows a summary of a login account about to be changed.
 */
public class RenewSummaryController extends AbstractStep<IdentityUpgradeView> {
    /**
     * Representing the current login account.
     */
    private Profile summaryData;

    /**
     * Creates a <code>RenewSummaryController</code>.
     *
     * @param summaryData the summary represented by this controller.
     * @param window      the window to be associated.
     */
    public RenewSummaryController(final Profile summaryData, final WizardHost window) {
        // A new view is created for each controller; the page listener is registered once the
        // superclass has stored it.
        super(window, new IdentityUpgradeView());
        this.summaryData = summaryData;
        page.getActionController().addListener(this);
    }

    /**
     * Completing this step navigates back.
     */
    @Override
    public void completeOk() {
        // Completing this step goes back rather than forward.
        this.fireResult(WizardResult.BACK);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * The summary about to be shown originates from the summary data.
     */
    @Override
    public void enter() {
        // The view fields are set before the superclass entry so they are in place when the page
        // shows.
        page.setIdentityName(summaryData.getTitle());
        page.setUrl(summaryData.getLabel());
        // The error state is shown on every attempt except the first.
        page.setError(!summaryData.isFirstAttempt());
        super.enter();
    }
}
