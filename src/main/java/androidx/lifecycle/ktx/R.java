package androidx.lifecycle.ktx;

public final class R {
  public static final class id {
    private id() {}

    public static int view_tree_lifecycle_owner = 0x7f0a028c;
  }

  private R() {}
}
