/*
 * Web view of a Software, copying only its id and name.
 */
package app.gustave.connector.server.controller.configuration;

import app.gustave.connector.software.Software;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
class WsSoftware {

  String id;
  String name;

  static WsSoftware build(Software software) {
    return new WsSoftware(software.getId(), software.getName());
  }

}
