package shape;

import config.AppConfig;

/**
 * Corner treatment that cuts the corner off in a straight line.
 */
public final class CutCorner extends AppConfig {
}
