package callbacks;

// One sign-in provider linked to the user ("google.com", "playgames.google.com", "phone").
public interface AuthAccount {
    String getProviderId();
}
