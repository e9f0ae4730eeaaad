-- A small Kinemax office: physiotherapists 1 and 2 are the office's, 3 is not.
INSERT INTO itv_infos_ps VALUES (1, '10001234567'), (2, '10007654321'), (3, '99999999999');

INSERT INTO itv_fiche_admin VALUES
    (10, 'MARTIN', 'Jeanne', '198005120000', 0, '12 rue des Lilas', '75011', 'Paris', '0612345678', '0140000000', 'jeanne.martin@example.org', '2024-01-02', 1),
    (11, 'DURAND', 'Paul', '197511030000', 1, '3 avenue Foch', '69006', 'Lyon', '0698765432', NULL, NULL, NULL, NULL),
    (12, 'PETIT', 'Luc', '199001010000', 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 3);

INSERT INTO itv_traitement VALUES (100, 1, 10, '2024-01-05', '10 AMK 7,5'), (101, 3, 12, '2024-01-15', 'AMK 7,5'),
    -- a treatment with no code
    (102, 1, 10, '2024-02-01', NULL);

INSERT INTO svm_fse VALUES (500, '2024-01-12');

INSERT INTO itv_seance VALUES
    -- a paid session and its travel, two rows of the same slot
    (1000, 1, 4, '2024-01-08', '09:30', 30, 1, '1', 100, 16.13, 18.13, 2.0, 'AMK 7,5', 500),
    (1001, 1, 4, '2024-01-08', '09:30', 30, 1, '1', 100, 2.5, 2.5, 0, 'IFD 1', 500),
    -- done without a time, cancelled, and scheduled in two rows
    (1002, 1, 2, '2024-01-10', NULL, 30, 0, '2', 100, 16.13, 16.13, 0, 'AMK 7,5', 0),
    (1003, 1, 3, '2024-01-11', '10:00', 30, 0, '3', 100, 16.13, 16.13, 0, 'AMK 7,5', 0),
    (1004, 1, 1, '2030-01-15', '11:00', 30, 0, '3', 100, 0, 0, 0, 'AMK 7,5', 0),
    (1005, 1, 1, '2030-01-15', '11:00', 30, 0, NULL, 100, 0, 0, 0, 'AMK 7,5', 0),
    -- not yet in a treatment: its patient (11) is in sea_fse_id, here equal to the session id
    (11, 2, 1, '2030-01-16', '15:00', 30, 0, NULL, 0, 0, 0, 0, '', 11),
    -- another office's physiotherapist
    (1006, 3, 2, '2024-01-16', '10:00', 30, 0, '1', 101, 16.13, 16.13, 0, 'AMK 7,5', 0);

INSERT INTO pla_plage_indispo VALUES
    -- a slot over three days
    (1, 1, '2030-01-15 12:00', '2030-01-17 10:00', 'Formation'),
    (2, 3, '2030-01-15 12:00', '2030-01-15 13:00', 'Congés');
