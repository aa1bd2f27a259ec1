package event;

/**
 * Asks the home screen to fetch a new cloud storage token.
 */
public class TokenEvent {
}
