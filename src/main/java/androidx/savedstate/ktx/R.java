package androidx.savedstate.ktx;

public final class R {
  public static final class id {
    private id() {}

    public static int view_tree_saved_state_registry_owner = 0x7f0a028e;
  }

  private R() {}
}
