/*
 * Decides whether the most recently recorded OAuth2 principal still has a usable authorized client
 * for the "server" registration. The principal comes from the users repository and is then used as
 * the key into Spring Security's authorized client service. The client is usable if its access
 * token is unexpired or its refresh token was issued within the last 30 days.
 */
package app.gustave.connector.backend.authentication.checker;

import app.gustave.connector.oauth2.authorizedclient.repository.OAuth2AuthorizedUsersRepository;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.core.OAuth2RefreshToken;
import org.springframework.stereotype.Service;

@Service
public class OAuth2AuthorizedClientConfigurationChecker {

  private final OAuth2AuthorizedUsersRepository oAuth2AuthorizedUsersRepository;
  private final OAuth2AuthorizedClientService oAuth2AuthorizedClientService;

  public OAuth2AuthorizedClientConfigurationChecker(
      OAuth2AuthorizedUsersRepository oAuth2AuthorizedUsersRepository,
      OAuth2AuthorizedClientService oAuth2AuthorizedClientService) {
    this.oAuth2AuthorizedUsersRepository = oAuth2AuthorizedUsersRepository;
    this.oAuth2AuthorizedClientService = oAuth2AuthorizedClientService;
  }

  public boolean isValid() {
    Optional<String> optionalLatestPrincipal = oAuth2AuthorizedUsersRepository.findLatestPrincipal();
    if (optionalLatestPrincipal.isPresent()) {
      String latestPrincipal = optionalLatestPrincipal.orElseThrow();
      // A null result means no client is stored for this principal under "server", so the method
      // falls through to false.
      OAuth2AuthorizedClient oAuth2AuthorizedClient = oAuth2AuthorizedClientService.loadAuthorizedClient(
          "server",
          latestPrincipal
      );
      if (oAuth2AuthorizedClient != null) {
        Instant accessTokenExpirationInstant = oAuth2AuthorizedClient.getAccessToken().getExpiresAt();
        // An access token with no expiry instant is not accepted here and goes on to the
        // refresh-token check.
        if (accessTokenExpirationInstant != null && accessTokenExpirationInstant.isAfter(Instant.now())) {
          return true;
        }
        // An expired access token is still usable if the refresh token was issued within the last 30 days
        return Optional.ofNullable(oAuth2AuthorizedClient.getRefreshToken())
            .map(OAuth2RefreshToken::getIssuedAt)
            .filter(issueInstant -> Instant.now().isBefore(issueInstant.plus(Duration.ofDays(30))))
            .isPresent();
      }
    }
    // Reached when no principal is recorded or no client is found for it.
    return false;
  }
}
