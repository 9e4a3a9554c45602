/*
 * Declares operations on LordedexMeBlockNumber entries, each keyed by a number string, plus bulk
 * block and unblock calls that take a list of numbers and a numbers string.
 */
package com.zalrebex.pinngleme.core.services;

import com.zalrebex.pinngleme.core.model.block.number.LordedexMeBlockNumber;
import com.zalrebex.pinngleme.core.utils.BooleanResponce;

import java.util.List;

/**
 * Blocked-number service that also follows the start and stop lifecycle of ILordedexMeBaseService.
 */
public interface BlockContactService extends ILordedexMeBaseService {
    LordedexMeBlockNumber getLordedexMeBlockNumber(String number);

    void addNewBlockNumber(LordedexMeBlockNumber block);

    void removeBlockNumber(String number);

    void deletAllBlockedNumbers();

    List<LordedexMeBlockNumber> getAllBlockNumbers();

    void updateAllNumbers(List<LordedexMeBlockNumber> numList);

    void updateBlockNumber(LordedexMeBlockNumber block);

    boolean isBlocked(String number);

    /**
     * The BooleanResponce argument is the parameter named isLordedexMe.
     */
    void unBlockContactNumber(List<String> numberList, String numbers, BooleanResponce isLordedexMe);

    void blockContactNumber(List<String> numberList, String numbers, BooleanResponce isLordedexMe);

    /**
     * Overload of blockContactNumber without the BooleanResponce argument; there is no matching
     * two-argument unBlockContactNumber.
     */
    void blockContactNumber(List<String> numberList, String numbers);
}
