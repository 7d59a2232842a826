package ch.hin.cs.client.ui.widgets;

/**
 * Named result of a step. Code compares results by identity, so the constants serve as singletons,
 * and subclasses can carry extra data, as InsertStepsResult does; the name is used only by
 * toString.
 */
public class WizardResult {

  public static final WizardResult OK = new WizardResult("OK");
  public static final WizardResult OK_SKIP_NEXT = new WizardResult("OK_SkipNext");
  public static final WizardResult CANCEL = new WizardResult("Cancel");
  public static final WizardResult RESET = new WizardResult("Reset");
  public static final WizardResult BACK = new WizardResult("Back");

  private String name;

  public WizardResult() {
    this("undefined");
  }

  public WizardResult(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

}
