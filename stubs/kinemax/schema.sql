-- STAND-IN schema of the Kinemax software's own PostgreSQL database, which can't be had here:
-- only the tables and columns that the connector's Kinemax reader uses
-- (KinemaxDatabaseStructure and the readers beside it).

-- Physiotherapists, matched to the office by their national licence number
CREATE TABLE itv_infos_ps (
    ips_id BIGINT PRIMARY KEY,
    ips_num_id_nat VARCHAR(32) NOT NULL
);

-- Patients (administrative file)
CREATE TABLE itv_fiche_admin (
    fa_id BIGINT PRIMARY KEY,
    fa_ben_nom_usuel VARCHAR(100) NOT NULL DEFAULT '',
    fa_ben_prenom VARCHAR(100) NOT NULL DEFAULT '',
    fa_ben_date_naissance VARCHAR(12),
    fa_ben_sexe INTEGER NOT NULL DEFAULT 0,
    fa_adresse VARCHAR(200),
    fa_cp VARCHAR(10),
    fa_ville VARCHAR(100),
    fa_ben_tel1 VARCHAR(20),
    fa_ben_tel2 VARCHAR(20),
    fa_ben_mail VARCHAR(200),
    fa_date_lecture_carte DATE,
    fa_id_ps_attitre BIGINT
);

-- Treatments (prescriptions)
CREATE TABLE itv_traitement (
    trt_id BIGINT PRIMARY KEY,
    trt_ps_id BIGINT,
    trt_dp_id BIGINT NOT NULL,
    trt_date_presc DATE,
    trt_cotation TEXT
);

-- Care sheets (payments)
CREATE TABLE svm_fse (
    fse_id BIGINT PRIMARY KEY,
    fse_date_fse DATE
);

-- Sessions: sea_etat 0 not yet scheduled, 1 scheduled, 2 done, 3 cancelled, 4 paid. A session
-- with no treatment (sea_trt_id 0) keeps its patient's id in sea_fse_id.
CREATE TABLE itv_seance (
    sea_id BIGINT PRIMARY KEY,
    sea_ps_exec_id BIGINT NOT NULL,
    sea_etat INTEGER NOT NULL,
    sea_date DATE NOT NULL,
    sea_heure TIME,
    sea_duree INTEGER NOT NULL DEFAULT 30,
    sea_a_domicile INTEGER NOT NULL DEFAULT 0,
    sea_ordre_seance VARCHAR(10),
    sea_trt_id BIGINT NOT NULL DEFAULT 0,
    sea_montant_hono DOUBLE PRECISION NOT NULL DEFAULT 0,
    sea_montant_facture DOUBLE PRECISION NOT NULL DEFAULT 0,
    sea_mnt_depass DOUBLE PRECISION NOT NULL DEFAULT 0,
    sea_cotation VARCHAR(100) NOT NULL DEFAULT '',
    sea_fse_id BIGINT NOT NULL DEFAULT 0
);

-- Unavailability slots of a physiotherapist (note sessions)
CREATE TABLE pla_plage_indispo (
    pli_id BIGINT PRIMARY KEY,
    pli_ress_id BIGINT NOT NULL,
    pli_date_heure_deb TIMESTAMP NOT NULL,
    pli_date_heure_fin TIMESTAMP NOT NULL,
    pli_libelle VARCHAR(200) NOT NULL DEFAULT ''
);
