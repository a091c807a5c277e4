package shape;

import config.AppConfig;

/**
 * Corner treatment that rounds the corner with an arc.
 */
public final class RoundedCorner extends AppConfig {
}
