/*
 * Splits a session code on '+' and '-' and tags each fragment POSITIVE or NEGATIVE according to
 * the separator just before it. A running index tracks where each fragment starts in the original
 * code, so the separator can be read back from that string.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import com.google.common.collect.ImmutableList;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

import static com.google.common.collect.ImmutableList.toImmutableList;

@Service
class Kine4000SessionCodeFragmentSplitter {

    /**
     * The AtomicInteger is only a mutable counter inside the lambda. It depends on the stream from
     * Stream.of visiting the fragments in order, one at a time. Example "AB+C-D": AB starts at 0
     * and is POSITIVE, then the index moves to 3. C is POSITIVE because position 2 holds '+', then
     * the index moves to 5. D is NEGATIVE because position 4 holds '-'. A leading '-' in "-A"
     * gives an empty POSITIVE fragment followed by a NEGATIVE "A".
     */
    ImmutableList<SessionCodeFragment> splitSessionCodeFragments(String code) {
        String[] rawFragments = code.split("[+-]");
        AtomicInteger fragmentIndex = new AtomicInteger(0);
        return Stream.of(rawFragments)
                .map(rawFragment -> {
                    SessionCodeFragment.FragmentType fragmentType = computeFragmentType(code, fragmentIndex.get());
                    // + 1 to take separator into account
                    fragmentIndex.addAndGet(rawFragment.length() + 1);
                    return new SessionCodeFragment(rawFragment, fragmentType);
                })
                .collect(toImmutableList());
    }

    /**
     * Index 0 has no preceding separator, so the first fragment is always POSITIVE.
     */
    private SessionCodeFragment.FragmentType computeFragmentType(String code, int fragmentIndex) {
        if (fragmentIndex > 0 && code.charAt(fragmentIndex - 1) == '-') {
            return SessionCodeFragment.FragmentType.NEGATIVE;
        } else {
            return SessionCodeFragment.FragmentType.POSITIVE;
        }
    }
}
