// Stand-in for vendor.auth.login.session.state.LoginState, a login-state helper that no registry
// serves; FacebookLoginFragment resets it when it is destroyed, and it holds no state here.
package vendor.auth.login.session.state;

public final class LoginState {

    private LoginState() {
    }

    public static void reset() {
    }
}
