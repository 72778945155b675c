/*
 * Routes actions by name suffix: "#close" closes with animation, "#click" requests close, and any
 * other name returns true unhandled; detaching removes the host's content view when one exists.
 */
package app.media;

public final class ActionHandler extends FullscreenAdController implements ActionListener.ActionCallback {

   private final WidgetHost host;

   public ActionHandler(WidgetHost host) {
      super(host);
      this.host = host;
   }

   @Override
   public final boolean onAction(String actionName) {
      if (actionName.endsWith("#close")) {
         return closeWithAnimation();
      }
      if (actionName.endsWith("#click")) {
         return requestClose();
      }
      return true;
   }

   @Override
   public final void onDetach() {
      if (host.contentView != null) {
         host.container.removeView(host.contentView);
      }
   }
}
