/*
 * Builds a two-part configuration status from three injected checkers. The backend-authentication
 * part is valid when either the backend-authentication check or the OAuth2 authorized-client check
 * passes. The software part follows the software check alone. The checks run afresh on every call,
 * and the class keeps no state beyond its checkers.
 */
package app.gustave.connector.configuration.computer;

import app.gustave.connector.backend.authentication.checker.BackendAuthenticationConfigurationChecker;
import app.gustave.connector.backend.authentication.checker.OAuth2AuthorizedClientConfigurationChecker;
import app.gustave.connector.configuration.domain.ConfigurationItemStatus;
import app.gustave.connector.configuration.domain.ConfigurationStatus;
import app.gustave.connector.software.configuraton.checker.SoftwareConfigurationChecker;

import org.springframework.stereotype.Service;

@Service
public class ConfigurationStatusComputer {

    private final BackendAuthenticationConfigurationChecker backendAuthenticationConfigurationChecker;
    private final OAuth2AuthorizedClientConfigurationChecker oAuth2AuthorizedClientConfigurationChecker;
    private final SoftwareConfigurationChecker softwareConfigurationChecker;

    public ConfigurationStatusComputer(BackendAuthenticationConfigurationChecker backendAuthenticationConfigurationChecker, OAuth2AuthorizedClientConfigurationChecker oAuth2AuthorizedClientConfigurationChecker, SoftwareConfigurationChecker softwareConfigurationChecker) {
        this.backendAuthenticationConfigurationChecker = backendAuthenticationConfigurationChecker;
        this.oAuth2AuthorizedClientConfigurationChecker = oAuth2AuthorizedClientConfigurationChecker;
        this.softwareConfigurationChecker = softwareConfigurationChecker;
    }

    public ConfigurationStatus computeConfigurationStatus() {
        boolean backendAuthenticationConfigurationValid = backendAuthenticationConfigurationChecker.isBackendAuthenticationConfigurationValid();
        // Both results are stored before being combined, so each check always runs, even when the
        // first one already passes.
        boolean oAuth2AuthorizedClientConfigurationValid = oAuth2AuthorizedClientConfigurationChecker.isValid();

        // Either path is enough: a failing backend check with a passing OAuth2 check still yields
        // VALID, and only both failing yields INVALID.
        ConfigurationItemStatus backendAuthenticationStatus = backendAuthenticationConfigurationValid || oAuth2AuthorizedClientConfigurationValid ? ConfigurationItemStatus.VALID : ConfigurationItemStatus.INVALID;
        // Software status is judged independently of the authentication outcome.
        ConfigurationItemStatus softwareStatus = softwareConfigurationChecker.isSoftwareConfigurationValid() ? ConfigurationItemStatus.VALID : ConfigurationItemStatus.INVALID;
        return new ConfigurationStatus(backendAuthenticationStatus, softwareStatus);
    }
}
